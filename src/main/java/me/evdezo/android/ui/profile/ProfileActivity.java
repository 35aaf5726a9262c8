/*
 * Shows the signed-in user's profile: name and picture, a point and achievement view, and four
 * tabbed lists. Loading is a chain: user, then love points, then achievements, each started from
 * the previous response handler. Each call subscribes on the io scheduler and delivers on the main
 * thread, and its subscription is collected in one CompositeSubscription that is ended in
 * onDestroy. The chain fills the user, lovePoint and achievement fields, which the click handlers
 * read and which make them do nothing until the values they check exist. An EmptySync event
 * restarts the chain, and tab changes are reported as screen views.
 */
package me.evdezo.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.AchievementResponse;
import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonLovePoint;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.LovePointResponse;
import me.evdezo.android.data.model.json.UserResponse;
import me.evdezo.android.events.EmptySync;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.settings.SettingsActivity;
import me.evdezo.android.utils.AchievementManager;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileActivity extends BaseActivity implements EvdezoPointView.ActionListener {

    /**
     * Indexed by tab position, so the order and the count of four must match the pager's getItem
     * and getCount.
     */
    private static final String[] tabEventNames = {
            "mypage_loved_topics",
            "mypage_my_topics",
            "mypage_my_talks",
            "mypage_loved_tags"
    };
    @Bind(R.id.appbar)
    AppBarLayout appbar;
    @Bind(R.id.profile_image)
    SimpleDraweeView profileImageView;
    @Bind(R.id.name)
    TextView nameView;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.evdezo_point_view)
    EvdezoPointView evdezoPointView;
    /**
     * Holds every pending request so all of them can be ended together in onDestroy.
     */
    private CompositeSubscription subscriptions;
    private JsonUser user;
    private JsonLovePoint lovePoint;
    private JsonAchievement currentAchievement;
    private JsonAchievement nextAchievement;
    /**
     * The last tab reported to analytics. It starts at 0 to match the pager's first page.
     */
    private int currentTab = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Binding must come before any @Bind field is used below.
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy, so an EmptySync posted while the activity
        // is stopped still reloads the user.
        EventBus.getDefault().register(this);

        final ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to two pages alive on each side of the current one. From tab 1, that covers all
        // four tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports only a real change. With the same tab selected again, nothing is sent.
                if (ProfileActivity.this.currentTab != position) {
                    AnalyticsTracker.getInstance().trackScreen(tabEventNames[position]);
                    ProfileActivity.this.currentTab = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setupWithViewPager creates one tab per adapter page, using the page titles. It must run
        // before getTabAt, which would otherwise return null for the four indices.
        tabLayout.setupWithViewPager(viewPager);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        TextView tab0 = (TextView) layoutInflater.inflate(R.layout.tab_font_text_view, tabLayout, false);
        TextView tab1 = (TextView) layoutInflater.inflate(R.layout.tab_font_text_view, tabLayout, false);
        TextView tab2 = (TextView) layoutInflater.inflate(R.layout.tab_font_text_view, tabLayout, false);
        TextView tab3 = (TextView) layoutInflater.inflate(R.layout.tab_font_text_view, tabLayout, false);
        tab0.setText(R.string.profile_tab_topic);
        // Page 0 is the page shown first, so its custom view starts out selected.
        tab0.setSelected(true);
        tab1.setText(R.string.profile_tab_my_topic);
        tab2.setText(R.string.profile_tab_my_talk);
        tab3.setText(R.string.profile_tab_tag);
        tabLayout.getTabAt(0).setCustomView(tab0);
        tabLayout.getTabAt(1).setCustomView(tab1);
        tabLayout.getTabAt(2).setCustomView(tab2);
        tabLayout.getTabAt(3).setCustomView(tab3);

        // Must be created before loadUser, which adds to it.
        this.subscriptions = new CompositeSubscription();

        loadUser();
    }

    private void loadAchievements() {
        Subscription subscription = ApiClient.getService(this).getMyAchievement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AchievementResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the point view falls back to showCurrentAchievement.
                        ProfileActivity.this.evdezoPointView.showCurrentAchievement();
                    }

                    @Override
                    public void onNext(AchievementResponse achievementResponse) {
                        handleAchievements(achievementResponse);
                    }

                    public void handleAchievements(AchievementResponse achievementResponse) {
                        // A response without resources or a result throws here, inside onNext.
                        AchievementResponse.Resources.Result result = achievementResponse.getResources().getResult();
                        JsonAchievement current = result.getCurrentAchievement();
                        JsonAchievement next = result.getNextAchievement();
                        // currentAchievement takes the response value even when it is null.
                        // nextAchievement, the saved copy and the point view change only for a
                        // non-null current.
                        ProfileActivity.this.currentAchievement = current;
                        if (current != null) {
                            AchievementManager.saveCurrentAchievement(ProfileActivity.this, current);
                            ProfileActivity.this.currentAchievement = current;
                            ProfileActivity.this.nextAchievement = next;
                            ProfileActivity.this.evdezoPointView.setAchievement(current);
                        }

                        if (current != null && AchievementManager.isHigherLevel(ProfileActivity.this, current)) {
                            // Uses the user and lovePoint stored by the earlier steps of the
                            // chain.
                            AchievementManager.unlockAchievement(ProfileActivity.this, current, next, user, lovePoint, ProfileActivity.this.getSupportFragmentManager());
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    private void loadLovePoints() {
        Subscription subscription = ApiClient.getService(this).getLovePoint()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LovePointResponse>() {

                    @Override
                    public void onNext(LovePointResponse response) {
                        handleLovePoints(response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only reported, and achievements are then not requested at
                        // all.
                        ErrorHandler.reportError(e);
                    }

                    public void handleLovePoints(LovePointResponse lovePointResponse) {
                        // lovePoint is stored before loadAchievements runs, so the achievement
                        // step can pass it on.
                        lovePoint = lovePointResponse.resources.getLovePoint();
                        evdezoPointView.setLovePoint(lovePoint);
                        loadAchievements();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground. It sets the root screen and then re-reports
        // whichever tab is current.
        AnalyticsTracker.getInstance().setRootScreen("mypage");
        AnalyticsTracker.getInstance().trackScreen(tabEventNames[currentTab]);
    }

    private void loadUser() {
        // Clearing the user makes onMoreDetail and onEvdezoCardClicked do nothing until the reload
        // delivers a new user.
        user = null;
        Subscription subscription = ApiClient.getService(this).getMyUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(ProfileActivity.this, e);
                    }

                    @Override
                    public void onNext(UserResponse userResponse) {
                        handleUser(userResponse);
                    }

                    public void handleUser(UserResponse userResponse) {
                        // The user is stored in the session before love points and then achievements
                        // are requested, so a level-up popup always has both.
                        ProfileActivity.this.user = userResponse.getResources().getUser();
                        // The session copy is written before loadLovePoints is called.
                        SessionManager.getInstance(ProfileActivity.this).setUser(user);
                        loadLovePoints();

                        // An empty or null name shows the empty_user_name string instead.
                        nameView.setText(TextUtils.isEmpty(user.getName()) ? getString(R.string.empty_user_name) : user.getName());

                        String facePictureUrl = user.getFacePictureUrl();
                        // An empty URL leaves the current picture in place.
                        if (!TextUtils.isEmpty(facePictureUrl)) {
                            profileImageView.setImageURI(Uri.parse(facePictureUrl));
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and unsubscribing before super stops events and late responses from
        // reaching views that are being torn down.
        EventBus.getDefault().unregister(this);
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onMoreDetail() {
        // Shows the reward only once all four values exist. For example, a failed love-point call
        // keeps this a no-op.
        if (currentAchievement != null && nextAchievement != null && user != null && lovePoint != null) {
            AchievementManager.showPointReward(
                    currentAchievement, nextAchievement, user, lovePoint, getSupportFragmentManager()
            );
        }
    }

    @Override
    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @OnClick(R.id.evdezo_card)
    void onEvdezoCardClicked() {
        AnalyticsTracker.getInstance().trackEvdezoCardOpenButtonTapped();

        // Only the achievement and the user are checked; lovePoint is passed on even if it is
        // still null.
        if (currentAchievement != null && user != null) {
            startActivity(EvdezoCardActivity.createIntent(this, currentAchievement, lovePoint, user));
        }
    }

    @OnClick(R.id.settings)
    void onSettingsClick() {
        AnalyticsTracker.getInstance().trackSettingTapped();

        startActivity(SettingsActivity.createIntent(this));
    }

    @Subscribe
    public void onProfileUpdated(EmptySync emptySync) {
        loadUser();
    }

    private class ProfilePagerAdapter extends FragmentPagerAdapter {

        private ProfilePagerAdapter(FragmentManager fab) {
            super(fab);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 reuse the same fragment class with different arguments. The order
            // here must match tabEventNames and getPageTitle.
            switch (position) {
                case 0:
                    return ProfileTopicListFragment.newInstance("follow_topics");
                case 1:
                    return ProfileTopicListFragment.newInstance("my_topics");
                case 2:
                    return ProfileTalkListFragment.newInstance();
                case 3:
                    return ProfileTagListFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Four pages, matching the four custom tabs built in onCreate.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the same strings the custom tab views show, and null for any position past
            // 3.
            switch (position) {
                case 0:
                    return ProfileActivity.this.getString(R.string.profile_tab_topic);
                case 1:
                    return ProfileActivity.this.getString(R.string.profile_tab_my_topic);
                case 2:
                    return ProfileActivity.this.getString(R.string.profile_tab_my_talk);
                case 3:
                    return ProfileActivity.this.getString(R.string.profile_tab_tag);
                default:
                    return null;
            }
        }
    }
}
