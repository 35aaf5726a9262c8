/*
 * Shows a synchro screen for one User passed in the launching Intent: a header with the user's
 * name and picture, a sync point fetched from the API and animated into view, and two pager tabs
 * for topics and tags. onCreate reads the user, builds the pager and tabs, then calls
 * loadSyncPoint, whose result reaches showSyncPoint on the main thread. The request is held in a
 * CompositeSubscription that onDestroy unsubscribes. currentTab records the page last reported to
 * analytics. A block-user menu item opens a dialog whose confirmation stores the block and closes
 * the screen.
 */
package me.evdezo.android.ui.synchro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import icepick.Icepick;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.User;
import me.evdezo.android.data.model.cache.CountRecordStore;
import me.evdezo.android.data.model.json.SyncPointResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.common.BlockUserDialogFragment;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.BlockedIdStore;
import me.evdezo.android.utils.CountCurve;
import me.evdezo.android.utils.ErrorHandler;

public class SynchroActivity extends BaseActivity implements BlockUserDialogFragment.BlockUserListener {
    /**
     * Indexed by pager position, so the order must match SynchroPagerAdapter.getItem: 0 is topics,
     * 1 is tags.
     */
    private static final String[] trackingNames = {
            "synchro_heart_topics",
            "synchro_heart_tags"
    };

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.tabs) TabLayout tabLayout;
    @Bind(R.id.profile_image) SimpleDraweeView profileImageView;
    @Bind(R.id.name) TextView nameView;
    @Bind(R.id.synchro_point) TextView syncPointView;

    @Bind(R.id.synchro_point_container) View syncPointContainer;
    @Bind(R.id.synchro_animation) View synchroAnimationView;
    @Bind(R.id.aura_animation) View auraAnimationView;
    @Bind(R.id.view_pager) ViewPager viewPager;

    private CompositeSubscription subscriptions;
    private User user;
    /**
     * Index of the page last reported to analytics; starts at 0, the page the pager opens on.
     */
    private int currentTab = 0;

    /**
     * The user is stored under the "user" key, which onCreate reads back with
     * getSerializableExtra.
     */
    public static Intent createIntent(Context context, User user) {
        Intent intent = new Intent(context, SynchroActivity.class);
        intent.putExtra("user", user);
        return intent;
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchro);
        // Must follow setContentView so the layout's views exist when the @Bind fields are filled.
        ButterKnife.bind(this);
        // restore saved instance state
        Icepick.restoreInstanceState(this, savedInstanceState);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Created before the user check, so onDestroy still finds a non-null composite after the
        // early finish below.
        subscriptions = new CompositeSubscription();

        user = (User) getIntent().getSerializableExtra("user");
        // Without a user nothing can be shown or loaded, so the activity finishes before touching
        // any user-dependent view.
        if (user == null) {
            finish();
            return;
        }
        // A null or empty name falls back to the placeholder string.
        nameView.setText(TextUtils.isEmpty(user.getName()) ? getString(R.string.empty_user_name) : user.getName());

        // A null picture URL passes null to the drawee instead of parsing it.
        Uri imageUri = user.getFacePictureUrl() == null ? null : Uri.parse(user.getFacePictureUrl());
        profileImageView.setImageURI(imageUri);

        SynchroPagerAdapter adapter = new SynchroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                // Reports a screen only when the page actually changes. For example, moving from 0
                // to 1 tracks "synchro_heart_tags" and sets currentTab to 1.
                if (currentTab != position) {
                    AnalyticsTracker.getInstance().trackScreen(trackingNames[position]);
                    currentTab = position;
                }
            }

            @Override public void onPageScrollStateChanged(int position) {
            }
        });

        // The tabs are created here from the adapter, so getTabAt(0) and getTabAt(1) below have
        // tabs to return only after this call.
        tabLayout.setupWithViewPager(viewPager);
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView topicTabView = (TextView) inflater.inflate(R.layout.tab_font_text_view, tabLayout, false);
        TextView tagTabView = (TextView) inflater.inflate(R.layout.tab_font_text_view, tabLayout, false);

        topicTabView.setText(R.string.synchro_tab_topic);
        // The first tab's view is marked selected by hand because the pager opens on page 0.
        topicTabView.setSelected(true);
        tagTabView.setText(R.string.synchro_tab_tag);

        tabLayout.getTabAt(0).setCustomView(topicTabView);
        tabLayout.getTabAt(1).setCustomView(tagTabView);

        loadSyncPoint();
    }
    @Override protected void onStart() {
        super.onStart();
        // Reports the current tab each time the screen starts, including when the user returns
        // from another activity.
        AnalyticsTracker.getInstance().trackScreen(trackingNames[currentTab]);
    }
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save instance state
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * The composite is unsubscribed inside an Observable subscribed on the io scheduler, so that
     * work runs off the main thread and super.onDestroy does not wait for it.
     */
    @Override protected void onDestroy() {
        // unsubscribe
        Observable.create(new Observable.OnSubscribe() {
            @Override public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                unsubscribeAndComplete(subscriber);
            }

            public void unsubscribeAndComplete(Subscriber<? super Object> subscriber) {
                subscriptions.unsubscribe();
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe();

        super.onDestroy();
    }
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_synchro, menu);
        return true;
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home; it is tracked as a
            // back action and closes the screen.
            case android.R.id.home:
                AnalyticsTracker.getInstance().trackBack();
                finish();
                return true;

            case R.id.menu_block_user:
                // The answer comes back through onBlockConfirmed, because this activity implements
                // BlockUserListener.
                BlockUserDialogFragment.newInstance(user.getName()).showDialog(getSupportFragmentManager());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Stores the block by user id, confirms with a toast, and leaves this user's screen.
     */
    @Override public void onBlockConfirmed() {
        BlockedIdStore.addBlockedUser(this, user.getId());

        Toast.makeText(this, R.string.toast_blocked_user, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The request runs on the io scheduler and its result is observed on the main thread, so
     * showSyncPoint can touch views. Errors go to ErrorHandler, and the subscription joins the
     * composite so onDestroy cancels a pending call.
     */
    private void loadSyncPoint() {
        // 싱크로 포인트 불러옴
        Subscription subscription = ApiClient.getService(this)
            .getSyncPoint(user.getId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<SyncPointResponse>() {
                @Override public void onCompleted() {
                }
                @Override public void onError(Throwable e) {
                    ErrorHandler.handleError(SynchroActivity.this, e);
                }
                @Override public void onNext(SyncPointResponse syncPointResponse) {
                    showSyncPoint(syncPointResponse);
                }
            });

        subscriptions.add(subscription);
    }
    /**
     * Shows the number, then fades the container to full opacity over 340 ms with a decelerating
     * interpolator; the property animator starts without an explicit start call.
     */
    void showSyncPoint(SyncPointResponse response) {
        int syncPoint = response.getResources().getSyncPoint();

        syncPointView.setText(String.valueOf(syncPoint));
        syncPointContainer.animate()
                .setInterpolator(new DecelerateInterpolator())
                .alpha(1.0F)
                .setDuration(340);

        // The aura's opacity is the scale CountCurve returns for this sync point.
        float scale = CountCurve.getScaleForCount(syncPoint);
        auraAnimationView.setAlpha(scale);

        ((AnimationDrawable) synchroAnimationView.getBackground()).start();
        ((AnimationDrawable) auraAnimationView.getBackground()).start();

        // The displayed sync point is recorded against the user's id.
        CountRecordStore.getInstance().saveCount(user.getId(), syncPoint);
    }

    /**
     * Declared as an inner class so getItem can read the activity's user. FragmentPagerAdapter
     * calls getItem only when the FragmentManager holds no fragment for that position yet.
     */
    public class SynchroPagerAdapter extends FragmentPagerAdapter {
        public SynchroPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Positions other than 0 and 1 return null; getCount keeps the pager inside that range.
         */
        @Override public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // The topics page receives the whole user, while the tags page receives only
                    // the id.
                    fragment = SynchroTopicListFragment.newInstance(user);
                    break;
                case 1:
                    fragment = SynchroTagListFragment.newInstance(user.getId());
                    break;
            }
            return fragment;
        }
        @Override public int getCount() {
            return 2;
        }
        /**
         * Returns the same strings as the custom tab views set in onCreate.
         */
        @Override public CharSequence getPageTitle(int position) {
            String result = null;
            switch (position) {
                case 0:
                    result = getString(R.string.synchro_tab_topic);
                    break;
                case 1:
                    result = getString(R.string.synchro_tab_tag);
                    break;
            }
            return result;
        }
    }
}
