/*
 * Hosts the two-tab information screen, unless the session supplies another start intent, which is
 * launched in its place while this activity finishes. The tabs are a fixed pair of
 * InformationFragment instances, each given a comma-separated list of notification types. The last
 * selected tab is kept in default shared preferences and restored on the next open, with the
 * second tab as the default. Page changes and onStart report the current tab to AnalyticsTracker
 * under the matching TAB_NAMES entry, so positions, names and page titles must stay aligned. Back
 * and Up rebuild the home stack when this screen is the task root or Up needs a new task.
 */
package me.evdezo.android.ui.information;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.evdezo.android.R;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.NotificationStore;

public class InformationActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.tabs)
    TabLayout tabLayout;

    @Bind(R.id.view_pager)
    android.support.v4.view.ViewPager viewPager;

    /**
     * Index of the shown tab, 0 or 1. It stays 1 if onCreate redirects, and onStart then reports
     * that value.
     */
    private int currentTab = 1;

    private final String TAB_INDEX_KEY = "pref_key_information_tab_index";
    /**
     * Indexed by pager position, so it needs one entry for each of the adapter's 2 pages.
     */
    private static final String[] TAB_NAMES = { "information_new", "information_you" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A non-null start intent replaces this screen: the activity finishes before any tab is
        // set up.
        Intent startIntent = SessionManager.getInstance(this).resolveStartIntent(getIntent());
        if (startIntent != null) {
            TaskStackBuilder.create(this)
                    .addNextIntent(startIntent)
                    .startActivities();
            finish();
        } else {
            // Restored before the adapter is built, because the adapter uses the index to set each
            // fragment's flag.
            currentTab = loadTabIndex(this);
            InformationPagerAdapter adapter = new InformationPagerAdapter(getSupportFragmentManager(), currentTab);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentTab);
            viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only a real change is tracked and saved; the saved value is what
                    // loadTabIndex returns next time.
                    if (currentTab != position) {
                        AnalyticsTracker.getInstance().trackScreen(TAB_NAMES[position]);
                        currentTab = position;
                        saveTabIndex(InformationActivity.this, currentTab);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            tabLayout.setupWithViewPager(viewPager);

            // Pending push data is cleared only when the tabs are actually shown.
            NotificationStore.clearPushData(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including returns from other screens, and reports the current tab
        // under the root screen name "information".
        AnalyticsTracker.getInstance().setRootScreen("information");
        AnalyticsTracker.getInstance().trackScreen(TAB_NAMES[currentTab]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        final Intent homeIntent = new Intent(this, HomeActivity.class);
        // Start the home screen when there is no task to return to
        if (NavUtils.shouldUpRecreateTask(this, homeIntent)
                || isTaskRoot()) {
            // Starts the home activity with its parent stack, records a back event and closes this
            // screen.
            TaskStackBuilder.create(this).addNextIntentWithParentStack(homeIntent).startActivities();
            AnalyticsTracker.getInstance().trackBack();
            finish();
        } else {
            // Otherwise normal back returns to the previous activity in the task.
            super.onBackPressed();
        }
    }

    private class InformationPagerAdapter extends FragmentPagerAdapter {

        private final InformationFragment newFragment;
        private final InformationFragment youFragment;

        /**
         * Both fragments are created once and returned for every getItem call. Each gets false as
         * its flag only when its position equals the restored index; e.g. index 1 gives the new
         * tab true and the you tab false.
         */
        private InformationPagerAdapter(final FragmentManager manager, int index) {
            super(manager);
            this.newFragment = InformationFragment.newInstance("new_talk_in_follow_topic,new_talk_in_talked_topic", (index != 0));
            this.youFragment = InformationFragment.newInstance("follow_to_my_topic,like_to_my_talk,new_talk_in_my_topic,new_talk_in_talked_thread", (index != 1));
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return newFragment;
                case 1:
                    return youFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.information_tab_title_new);
                case 1:
                    return getString(R.string.information_tab_title_you);
                default:
                    return null;
            }
        }


    }

    /**
     * Returns 1 when nothing was saved; saved values come only from onPageSelected, so they are 0
     * or 1.
     */
    public int loadTabIndex(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getInt(TAB_INDEX_KEY, 1);
    }

    public void saveTabIndex(Context context, int index) {
        SharedPreferences prefs = getPreferences(context);
        prefs.edit().putInt(TAB_INDEX_KEY, index).apply();
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
