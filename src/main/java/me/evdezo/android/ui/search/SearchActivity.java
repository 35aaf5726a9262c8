/*
 * Runs the search screen: a search field in the toolbar, a two-tab pager of topic and tag results,
 * and a hot-tags view shown while the tabs are hidden. onCreate may hand off to another start
 * intent. Otherwise it reads an optional URL-encoded topic name from the intent, which the deep
 * link pattern also fills, as the first query, and it creates or restores both fragments. Focusing
 * or typing in the field shows the tabs, and submitting stores the query and pushes it into both
 * fragments. Back first clears the query and hides the tabs, and only then leaves the screen.
 */
package me.evdezo.android.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import me.evdezo.android.R;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.utils.AnalyticsTracker;

@DeepLink("evdezo://search/topics/{topic_name}")
public class SearchActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind({R.id.view_pager})
    ViewPager viewPager;

    @Bind({R.id.tabs})
    TabLayout tabLayout;

    /**
     * Held here so SearchPagerAdapter can return them and refreshFragments can push new queries
     * into them.
     */
    private SearchTopicFragment topicFragment;
    private SearchTagFragment tagFragment;

    /**
     * Set in onCreateOptionsMenu and null before the menu exists, which is why updateQueryHint
     * checks it.
     */
    private SearchView searchView;

    /**
     * Index into tabTypes of the selected page: 0 is topic and 1 is tag, matching
     * SearchPagerAdapter's order.
     */
    private int currentTab = 0;
    private static final String[] tabTypes = {"topic", "tag"};

    /**
     * Package-visible so the Icepick helper can read and write it. An empty or null value means no
     * search is active.
     */
    String query;

    private boolean resumed;

    public static Intent newIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    /**
     * Uses the same extra key as the deep link's path parameter, so both ways in reach the
     * decoding in onCreate.
     */
    public static Intent newIntentForTopic(Context context, String topicName) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("topic_name", topicName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // Restores query before the topic-name extra is read, so a topic name in the intent
        // replaces a saved query.
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // When the session manager returns another intent to start, that intent is launched and
        // this activity finishes before any view setup.
        Intent startIntent = SessionManager.getInstance(this).resolveStartIntent(getIntent());
        if (startIntent != null) {
            TaskStackBuilder.create(this).addNextIntent(startIntent).startActivities();
            finish();
            return;
        }

        String topicName = getIntent().getStringExtra("topic_name");
        if (!TextUtils.isEmpty(topicName)) {
            try {
                // Example: the extra value new%20topic becomes the query new topic.
                query = URLDecoder.decode(topicName, "UTF-8");
                AnalyticsTracker.getInstance().trackDeeplinkSearchTopics(query);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                // Not URL-encoded (a bare "%", e.g. a push keyword), so the value is searched as it is.
                query = topicName;
            }
        }

        FragmentManager fm = getSupportFragmentManager();

        // After a restart, the fragment manager returns the instances stored in
        // onSaveInstanceState; new fragments are created only when none was stored.
        if (savedInstanceState != null) {
            topicFragment = (SearchTopicFragment) fm.getFragment(savedInstanceState, "search_topic_fragment");
            tagFragment = (SearchTagFragment) fm.getFragment(savedInstanceState, "search_tag_fragment");
        }

        if (topicFragment == null) {
            topicFragment = SearchTopicFragment.newInstance(query);
        }

        if (tagFragment == null) {
            tagFragment = SearchTagFragment.newInstance(query);
        }

        SearchPagerAdapter adapter = new SearchPagerAdapter(fm);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a real change of page tracks the new tab's screen and switches the hint to
                // that tab's wording.
                if (currentTab != position) {
                    AnalyticsTracker.getInstance().trackScreen(tabTypes[position]);
                    currentTab = position;
                    updateQueryHint(true);
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    private boolean isTabsVisible() {
        // True only when both tab views are visible. onBackPressed uses this to decide whether
        // back leaves search mode or the screen.
        return tabLayout.getVisibility() == View.VISIBLE
                && viewPager.getVisibility() == View.VISIBLE;
    }

    /**
     * showTabs and hideTabs swap between the results pager and the hot-tags view, so after either
     * call the two have opposite visibility.
     */
    private void showTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        findViewById(R.id.hot_tags).setVisibility(View.GONE);
    }

    private void hideTabs() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        findViewById(R.id.hot_tags).setVisibility(View.VISIBLE);
    }

    private void updateQueryHint(boolean hasFocus) {
        if (searchView != null) {
            // Without focus the general hint is shown; with focus the hint matches the current
            // tab, so on tab 1 the tag hint is shown.
            if (!hasFocus) {
                searchView.setQueryHint(getString(R.string.search_hint));
            } else {
                switch (tabTypes[currentTab]) {
                    case "topic":
                        searchView.setQueryHint(getString(R.string.search_topic_hint));
                        break;
                    case "tag":
                        searchView.setQueryHint(getString(R.string.search_tag_hint));
                        break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracks the tab that was current, so coming back to the activity on the tag tab reports
        // tag.
        AnalyticsTracker.getInstance().trackScreen(tabTypes[currentTab]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);

        // putFragment needs a fragment that is added to this manager, so a fragment that is not
        // attached is skipped and created again in onCreate.
        if (topicFragment != null && topicFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "search_topic_fragment", topicFragment);
        }

        if (tagFragment != null && tagFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "search_tag_fragment", tagFragment);
        }
    }

    /**
     * An existing fragment gets the new query in place; a null one is replaced by a new instance
     * built with the query.
     */
    private void refreshFragments() {
        if (topicFragment == null) {
            topicFragment = SearchTopicFragment.newInstance(query);
        } else {
            topicFragment.setSearchText(query);
        }

        if (tagFragment == null) {
            tagFragment = SearchTagFragment.newInstance(query);
        } else {
            tagFragment.setQuery(query);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press from the results clears the search text and hint and goes back to
        // hot tags; the next press leaves the screen.
        if (isTabsVisible()) {
            query = "";
            searchView.setQuery(query, false);
            updateQueryHint(false);
            hideTabs();
        } else {
            Intent upIntent = new Intent(this, HomeActivity.class);
            // When this activity started its own task or is the task's root, there is no home
            // screen below it, so HomeActivity and its parent stack are started instead.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
                AnalyticsTracker.getInstance().trackBack();
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem itemSearch = menu.findItem(R.id.menu_search);
        searchView = (SearchView) itemSearch.getActionView();

        searchView.setQueryHint(getString(R.string.search_hint));
        // Both calls keep the field open in the toolbar instead of collapsing it to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageDrawable(null);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateQueryHint(hasFocus);
                if (hasFocus) {
                    showTabs();
                    AnalyticsTracker.getInstance().trackTextFormTapped();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showTabs();
                SearchActivity.this.query = query;

                refreshFragments();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any edit shows the tabs, but the results change only on submit.
                showTabs();
                return false;
            }
        });

        // A query from the intent or from saved state is put back into the field and shows the
        // tabs at once.
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
            showTabs();
        }
        searchView.clearFocus();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back, including the first step that only leaves
            // search mode.
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
        }

        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Serves the two fragments held by the activity in a fixed order, 0 for topic and 1 for tag;
     * any other position gives null and no title.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return topicFragment;
                case 1:
                    return tagFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.search_topic);
                case 1:
                    return getString(R.string.search_tag);
            }
            return null;
        }
    }

}
