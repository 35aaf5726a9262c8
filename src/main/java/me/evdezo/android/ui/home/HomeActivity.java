/*
 * Hosts the home screen: a tab strip over a pager with one or two header pages, one topic list per
 * followed category, and a final edit-categories page. Startup is chained: onCreate loads
 * settings, the settings callback stores the topic-title suffixes and lottery state and then loads
 * categories, and each category change rebuilds the pager through setupViewPager. currentTab is
 * shared by the page listener, the layout listener and the page refreshes. Every tab index is
 * offset by the header count, which is 2 when the lottery is eligible and 1 otherwise. The screen
 * also reacts to push events, checks achievements from two combined API calls, and opens the
 * post-topic dialog from the floating button.
 */
package me.evdezo.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.imagepipeline.core.ImagePipeline;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.TopicDraft;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.AchievementResponse;
import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.data.model.json.FacePictureInfo;
import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonLovePoint;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.LovePointResponse;
import me.evdezo.android.data.model.json.Settings;
import me.evdezo.android.events.PushPayload;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.home.wowow.WowowTopicFragment;
import me.evdezo.android.ui.information.InformationActivity;
import me.evdezo.android.ui.profile.ProfileActivity;
import me.evdezo.android.ui.search.SearchActivity;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.ui.wowow.WowowManager;
import me.evdezo.android.utils.AchievementManager;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.NotificationStore;
import me.evdezo.android.utils.ReleaseNoteManager;
import me.evdezo.android.utils.SettingsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.pager)
    ViewPager viewPager;

    @Bind(R.id.tabs) TabLayout tabLayout;
    @Bind(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;
    /**
     * Suffix options handed to the post-topic dialog. The field is an ArrayList because the
     * Icepick state bundler stores and restores it with putStringArrayList.
     */
    ArrayList<String> topicSuffixList;

    private MenuItem notificationMenuItem;
    private CompositeSubscription subscriptions;
    private TextView editCategoryView;
    /**
     * Its lottery eligibility sets the header count (2 or 1) wherever tab and page indexes are
     * computed; the field stays null until settings arrive.
     */
    private WowowManager wowowState;
    private PostTopicTitleDialogFragment postTitleDialog;
    /**
     * True between onResume and onPause; setupViewPager and the push snackbar act only while it is
     * set.
     */
    private boolean resumed;
    /**
     * Last badge state shown on the notification icon, reported to analytics when the icon is
     * tapped.
     */
    private boolean hasNewNotification = false;
    private CategoryManager categoryManager;
    private SettingsManager settingsLoader;
    /**
     * Position last selected. onPageSelected compares against it to skip repeat selections, and
     * the layout listener snaps pager and tabs back to it.
     */
    private int currentTab = 0;
    HomePagerAdapter pagerAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, HomeActivity.class);
    }
    /**
     * setupViewPager uses this extra as the starting page; a missing extra reads as -1 and falls
     * back to the default page.
     */
    public static Intent createIntentForTab(Context context, int tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("default_tab", tab);
        return intent;
    }

    /**
     * Runs on every layout pass of the tab strip and moves pager and strip to currentTab without
     * animation, so tab rebuilds cannot leave them on a page other than the one recorded.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            viewPager.setCurrentItem(currentTab, false);
            tabLayout.setScrollPosition(currentTab, 0f, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);

        // Registered before any loading so onNotification receives push events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        toolbar.setLogo(R.drawable.evdezo_logo_header);
        // The logo stands in for the title, so the title is cleared before the toolbar becomes the
        // action bar.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        if (ReleaseNoteManager.isReleaseNotePending()) {
            ReleaseNoteManager.showReleaseNote(this, getSupportFragmentManager());
        }

        subscriptions = new CompositeSubscription();

        if (postTitleDialog != null) {
            postTitleDialog.dismissDialog();
        }

        // Settings must load first: their callback sets wowowState, which the adapter and the tab
        // index math read, and only then starts the category load.
        loadSettings();
        // Runs alongside the settings load; its subscription goes into subscriptions so onDestroy
        // can cancel it.
        checkAchievements();
    }

    private void loadCategories() {
        CategoryManager.clearInstance();

        categoryManager = CategoryManager.getInstance(this);
        // Any change to the category list rebuilds the whole pager; follow-count changes are
        // ignored here.
        categoryManager.addListener(new CategoryManager.CategoryListener() {
            @Override
            public void onCategoriesChanged(List<Category> categories) {
                setupViewPager();
            }

            @Override
            public void onFollowChanged(int count, boolean followed) {

            }

            // A move is applied by rebuilding the page entries in swapPages and renaming the two
            // affected tabs, whose indexes are category index plus header count. For example, with
            // the lottery eligible, moving category 0 to 2 renames tabs 2 and 4.
            @Override
            public void onCategoryMoved(int from, int to) {
                pagerAdapter.getItemPosition(pagerAdapter.pageEntries.get(from + 1));
                pagerAdapter.getItemPosition(pagerAdapter.pageEntries.get(to + 1));

                pagerAdapter.swapPages(from, to);

                TabLayout.Tab tabFrom, tabTo;
                tabFrom = tabLayout.getTabAt(wowowState.isLotteryEligible() ? from + 2 : from + 1);
                tabTo = tabLayout.getTabAt(wowowState.isLotteryEligible() ? to + 2 : to + 1);
                if (tabFrom != null) {
                    tabFrom.setText(categoryManager.getCategoryNameAt(from));
                }
                if (tabTo != null) {
                    tabTo.setText(categoryManager.getCategoryNameAt(to));
                }
            }


        });
        // Starts the first category load; the pager is built later from onCategoriesChanged.
        categoryManager.refresh();
    }

    private void setupViewPager() {
        // Does nothing while the activity is not resumed.
        if (resumed) {
            // The starting page is the default_tab extra when present. Otherwise it is position 1,
            // the TopFragment after the lottery page, when the lottery is eligible, and 0 when it
            // is not.
            if (getIntent().getIntExtra("default_tab", -1) != -1) {
                currentTab = getIntent().getIntExtra("default_tab", -1);
            } else {
                currentTab = wowowState.isLotteryEligible() ? 1 : 0;
            }

            // A new adapter is built on each call, so every page is recreated from the current
            // followed categories.
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentTab);
            // Keeps up to three pages on each side alive, so nearby category lists stay loaded
            // while swiping.
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                // Repeat selections of currentTab are skipped. The selected page and its
                // neighbours are refreshed: the left one only from position 2 up, the right one
                // only when it is not the last (edit) page. For example, with 6 pages, selecting 4
                // refreshes 3 and 4 only.
                @Override public void onPageSelected(int position) {
                    if (currentTab != position) {
                        pagerAdapter.refreshPage(position);
                        if (position > 1) {
                            pagerAdapter.refreshPage(position - 1);
                        }

                        if (position < pagerAdapter.getCount() - 2) {
                            pagerAdapter.refreshPage(position + 1);
                        }

                        // The page tag for the new position is sent as both a screen view and a
                        // category selection, and then currentTab is updated.
                        String category = categoryManager.getPageTag("home", position);
                        AnalyticsTracker.getInstance().trackScreen(category);
                        AnalyticsTracker.getInstance().trackSelectCategory(category);
                        currentTab = position;
                    }
                }

                @Override public void onPageScrollStateChanged(int state) {}
            });

            // setupWithViewPager recreates the tabs from the adapter titles, so the edit tab's
            // custom view has to be applied again afterwards.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

            updateEditCategoryTab();

            // First refresh of the starting page and of the page after it, unless that page is the
            // edit page; the page to the left is not refreshed here.
            pagerAdapter.refreshPage(currentTab);
            if (currentTab < pagerAdapter.getCount() - 2) {
                pagerAdapter.refreshPage(currentTab + 1);
            }

            String category = categoryManager.getPageTag("home", currentTab);
            AnalyticsTracker.getInstance().trackScreen(category);
            AnalyticsTracker.getInstance().trackSelectCategory(category);

        }
    }

    /**
     * Puts the inflated edit view on the last tab, whose index is followed count plus header
     * count; for example, 3 followed categories with the lottery eligible give index 5. The view
     * is inflated once and reused, and a missing tab is skipped.
     */
    private void updateEditCategoryTab() {
        if (editCategoryView == null) {
            editCategoryView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_edit_category, null);
        }

        int index = categoryManager.getFollowedCount() + 1;
        if (wowowState.isLotteryEligible()) {
            index = index + 1;
        }

        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.setCustomView(editCategoryView);
        }
    }

    /**
     * Requests the user's achievements and love points in parallel on the io scheduler and zips
     * them into one AchievementSummary. handleSummary therefore runs only when both calls succeed,
     * and an error from either one is ignored.
     */
    private void checkAchievements() {
        EvdezoApi client = ApiClient.getService(this);
        Subscription scrubber = Observable.zip(
                client.getMyAchievement().subscribeOn(Schedulers.io()),
                client.getLovePoint().subscribeOn(Schedulers.io()),
                new Func2<AchievementResponse, LovePointResponse, AchievementSummary>() {
            @Override
            public AchievementSummary call(AchievementResponse achievementResponse, LovePointResponse lovePointResponse) {
                return new AchievementSummary(lovePointResponse.resources.getLovePoint(),
                        achievementResponse.getResources().getResult().getCurrentAchievement(),
                        achievementResponse.getResources().getResult().getNextAchievement());
            }
        }).subscribe(new Observer<AchievementSummary>() {
            @Override public void onCompleted() {
                // noop
            }

            @Override public void onError(Throwable e) {
                // noop
            }

            @Override public void onNext(AchievementSummary summary) {
                handleSummary(summary);
            }

            // Needs a current achievement and a user in the session. It stores the current
            // achievement first, then shows the unlock through AchievementManager only when that
            // manager reports a higher level.
            public void handleSummary(AchievementSummary summary) {
                JsonAchievement previous = summary.getCurrentAchievement();
                JsonAchievement next = summary.getNextAchievement();
                JsonUser user = SessionManager.getInstance(HomeActivity.this).getUser();

                if (previous == null || user == null) {
                    return;
                }

                AchievementManager.saveCurrentAchievement(HomeActivity.this, previous);
                if (AchievementManager.isHigherLevel(HomeActivity.this, previous)) {
                    AchievementManager.unlockAchievement(HomeActivity.this, previous, next, user, summary.getLovePoint(),
                            HomeActivity.this.getSupportFragmentManager());
                }
            }
        });

        subscriptions.add(scrubber);
    }

    /**
     * Both callbacks set topicSuffixList and wowowState and then load categories. On failure this
     * happens only when cached settings exist; otherwise the pager is never built.
     */
    private void loadSettings() {
        settingsLoader = SettingsManager.getInstance(this);
        settingsLoader.addListener(new SettingsManager.SettingsListener() {
            @Override
            public void onSettingsLoaded(Settings settings) {
                topicSuffixList = (ArrayList<String>) settings.getTopicSuffix();
                // Evicts each face picture URL from the Fresco image cache, so the next display
                // fetches that image again.
                ImagePipeline imagePipeline = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline();
                for (FacePictureInfo info : settings.getFacePictureInfoList()) {
                    imagePipeline.evictFromCache(Uri.parse(info.getUrl()));
                }

                wowowState = WowowManager.getInstance(HomeActivity.this);
                loadCategories();
            }

            @Override
            public void onSettingsFailed(Settings cached) {
                if (cached != null) {
                    topicSuffixList = (ArrayList<String>) cached.getTopicSuffix();
                    wowowState = WowowManager.getInstance(HomeActivity.this);
                    loadCategories();
                }
            }
        });
        settingsLoader.refresh();
    }

    @Override protected void onResume() {
        super.onResume();

        resumed = true;
    }

    @Override protected void onPause() {
        super.onPause();

        resumed = false;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // The item is kept so later badge changes can swap its icon; the stored badge decides the
        // first icon because push events that came earlier had no item to update.
        notificationMenuItem = menu.findItem(R.id.notification);
        updateNotificationIcon(NotificationStore.hasBadge(this));

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Each handled item logs its analytics event before starting its destination. The
        // notification tap reports whether the badge was set and then clears the badge icon.
        switch (item.getItemId()) {
            case R.id.notification:
                AnalyticsTracker.getInstance().trackNotificationTapped(hasNewNotification);
                updateNotificationIcon(false);
                startActivity(new Intent(this, InformationActivity.class));
                handled = true;
                break;
            case R.id.search:
                AnalyticsTracker.getInstance().trackSearchTapped();
                startActivity(SearchActivity.newIntent(this));
                handled = true;
                break;
            case R.id.profile:
                AnalyticsTracker.getInstance().trackMyPageTapped();
                startActivity(ProfileActivity.createIntent(this));
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override protected void onStart() {
        super.onStart();


    }

    /**
     * Removes the layout listener, cancels pending category, settings and achievement work, and
     * leaves the event bus. categoryManager is still null when settings never arrived, hence the
     * check.
     */
    @Override protected void onDestroy() {
        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        if (categoryManager != null) {
            categoryManager.cancel();
        }
        if (settingsLoader != null) {
            settingsLoader.cancelSubscription();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Records the state even before the menu exists; the icon is swapped only once
     * onCreateOptionsMenu has found the item.
     */
    private void updateNotificationIcon(boolean hasNew) {
        this.hasNewNotification = hasNew;

        if (notificationMenuItem != null) {
            int icon = R.drawable.ic_notification;
            if (hasNew) {
                icon = R.drawable.ic_notification_new;
            }

            notificationMenuItem.setIcon(icon);
        }
    }

    /**
     * EventBus delivers push payloads here. A badge marks the icon at once; the snackbar also
     * needs a nonzero topic id and a non-empty inner alert.
     */
    @Subscribe
    public void onNotification(final PushPayload event) {
        if (event.hasBadge()) {
            updateNotificationIcon(true);
        }

        // Show a snackbar only while this screen is in the foreground.
        if (resumed && event.getTopicId() != 0 && !TextUtils.isEmpty(event.getInnerAlert())) {
            NotificationStore.makeSnackbar(coordinatorLayout, event.getInnerAlert())
                    .setAction(R.string.notification_snackbar_button_title, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final Intent destination;
                    // A talk id of 0 opens the topic itself; any other id opens it at that talk.
                    if (event.getTalkId() == 0) {
                        destination = TopicActivity.intentForTopicId(HomeActivity.this, event.getTopicId());
                    } else {
                        destination = TopicActivity.intentForTopicIdAtTalk(HomeActivity.this,
                                event.getTopicId(), event.getTalkId());
                    }

                    startActivity(destination);
                }
            }).show();
        }
    }

    /**
     * Opens the post-title dialog only when there is at least one suffix and one category. The
     * dialog is created once with an empty draft and reused, and a tap while it is showing does
     * nothing.
     */
    @OnClick(R.id.floating_action_button)
    void onFloatingActionButtonClicked() {
        AnalyticsTracker.getInstance().trackPostTopicTapped();

        if (topicSuffixList != null && topicSuffixList.size() > 0 && !categoryManager.getCategories().isEmpty()) {
            if (postTitleDialog == null) {
                postTitleDialog = PostTopicTitleDialogFragment.newInstance(new TopicDraft(), topicSuffixList);
                postTitleDialog.showDialog(getSupportFragmentManager());
            } else if (!postTitleDialog.isShowing()) {
                postTitleDialog.showDialog(getSupportFragmentManager());
            }
        }
    }

    /**
     * Backs the pager with one PageEntry per position. With F followed categories and header count
     * H, positions 0 to H-1 are headers, H to H+F-1 are TopicListFragment for category position-H,
     * and H+F is the edit page. For example, eligible with F=3 gives 0 wowow, 1 top, 2 to 4 lists
     * 0 to 2, 5 edit.
     */
    public class HomePagerAdapter extends FragmentStatePagerAdapter {

        private List<PageEntry> pageEntries = new ArrayList<PageEntry>();
        /**
         * Page count from the last getCount call. It starts at 0, so the first getCount always
         * rebuilds the entries.
         */
        private int cachedCount;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            rebuildPages();
        }

        /**
         * Creates new fragments for each position below getCount, dropping earlier instances.
         * Position 0 is WowowTopicFragment when the lottery is eligible, and every other header
         * position is a TopFragment.
         */
        private void rebuildPages() {
            pageEntries.clear();
            for (int i = 0; i < getCount(); i++) {
                if (i < getHeaderCount()) {

                    if (i == 0) {
                        pageEntries.add(i, wowowState.isLotteryEligible()
                                ? new PageEntry(WowowTopicFragment.newInstance())
                                : new PageEntry(TopFragment.newInstance()));
                    } else {
                        pageEntries.add(i, new PageEntry(TopFragment.newInstance()));
                    }

                } else if (i >= categoryManager.getFollowedCount() - 1 + getFixedPageCount()) {
                    pageEntries.add(i, new PageEntry(EditCategoryFragment.newInstance()));
                } else {
                    pageEntries.add(i, new PageEntry(TopicListFragment.newInstance(i - getHeaderCount())));
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            int pos = POSITION_NONE;
            for (PageEntry entry : pageEntries) {
                if (entry.getFragment() == object) {
                    pos = entry.getState();
                    entry.toggleState();
                }
            }
            return pos;
        }

        @Override
        public Fragment getItem(int position) {
            PageEntry entry = pageEntries.get(position);
            // A null entry falls back to a new TopFragment.
            return entry != null ? entry.getFragment() : TopFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Followed categories plus headers plus the single footer page. cachedCount is updated
            // before rebuildPages because rebuildPages calls getCount in its loop; with the new
            // value already cached, those inner calls return directly instead of rebuilding again.
            int newCount = categoryManager.getFollowedCount() + getFixedPageCount();
            if (cachedCount != newCount) {
                cachedCount = newCount;
                rebuildPages();
                notifyDataSetChanged();
                return getCount();
            } else {
                return newCount;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < getHeaderCount()) {
                if (position == 0) {
                    // Position 0 shows a fixed literal title when the lottery is eligible;
                    // otherwise every header uses the TOP category title.
                    return wowowState.isLotteryEligible() ? "どこでもシアター" : CategoryManager.CategoryType.TOP.getTitle();
                } else {
                    return CategoryManager.CategoryType.TOP.getTitle();
                }
            } else if (position == categoryManager.getFollowedCount() - 1 + getFixedPageCount()) {
                return "Edit";
            } else {
                return categoryManager.getCategoryNameAt(position - getHeaderCount());
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Each data change applies the edit tab's custom view again, since the last index may
            // have moved.
            super.notifyDataSetChanged();
            updateEditCategoryTab();
        }

        /**
         * Only a visible TopicListFragment is refreshed; header and edit pages are left as they
         * are.
         */
        public void refreshPage(int position) {
            Fragment fragment = getItem(position);
            if (fragment instanceof TopicListFragment && fragment.isVisible()) {
                ((TopicListFragment) fragment).refresh();
            }

        }

        /**
         * Takes category indexes. It rebuilds all entries, then flips the entries at a and b plus
         * the header count from NONE to UNCHANGED before notifying the pager. For example, with no
         * lottery, swapping 0 and 2 flips entries 1 and 3.
         */
        public void swapPages(int a, int b) {
            rebuildPages();
            pageEntries.get(a + getHeaderCount()).toggleState();
            pageEntries.get(b + getHeaderCount()).toggleState();
            notifyDataSetChanged();
        }

        private int getFixedPageCount() {
            return getHeaderCount() + getFooterCount();
        }

        private int getHeaderCount() {
            return wowowState.isLotteryEligible() ? 2 : 1;
        }

        private int getFooterCount() {
            return 1;
        }

        /**
         * Pairs a page fragment with the value getItemPosition reports for it; each new entry
         * starts at POSITION_NONE.
         */
        public class PageEntry {

            private Fragment _fragment;
            private int state = POSITION_NONE;

            PageEntry(Fragment f) {
                _fragment = f;
            }

            public Fragment getFragment() {
                return _fragment;
            }
            public int getState() {
                return state;
            }

            public void toggleState() {
                if (state == POSITION_NONE) {
                    state = POSITION_UNCHANGED;
                } else {
                    state = POSITION_NONE;
                }
            }
        }
    }

    /**
     * Holds the two zipped responses together for handleSummary.
     */
    private class AchievementSummary {
        private JsonLovePoint lovePoint;
        private JsonAchievement currentAchievement;
        private JsonAchievement nextAchievement;

        AchievementSummary(JsonLovePoint lp, JsonAchievement current, JsonAchievement next) {
            lovePoint = lp;
            currentAchievement = current;
            nextAchievement = next;
        }

        public JsonLovePoint getLovePoint() {
            return lovePoint;
        }
        JsonAchievement getCurrentAchievement() {
            return currentAchievement;
        }
        JsonAchievement getNextAchievement() {
            return nextAchievement;
        }
    }
}
