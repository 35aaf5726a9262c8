/*
 * Lets a new user choose a nickname and profile picture, sends them to the server and then moves
 * on. onCreate restores or generates the nickname. When no image URL is known, it fetches client
 * settings and picks a random face picture, and the enter button is enabled only once a URL is
 * set. The change buttons open sub-activities whose results update the fields, and Icepick keeps
 * both fields across recreation. On enter, updateUser is called and the returned user goes into
 * SessionManager. Then a task stack is launched, starting with HomeActivity plus an optional
 * callback or deep-link intent, and this activity finishes.
 */
package me.evdezo.android.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import icepick.Icepick;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import java.util.List;
import java.util.Random;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.FacePictureInfo;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.SettingsResponse;
import me.evdezo.android.data.model.json.UserResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.profile.EditNicknameActivity;
import me.evdezo.android.ui.profile.SelectProfileImageActivity;
import me.evdezo.android.ui.search.SearchActivity;
import me.evdezo.android.ui.topic.TagTopicsActivity;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.AppPreferences;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.NameGenerator;

public class SetupProfileActivity extends BaseActivity {

    @Bind(R.id.profile_image)
    SimpleDraweeView profileImageView;

    @Bind(R.id.name)
    TextView nameView;

    @Bind(R.id.enter_button)
    Button enterButton;

    /**
     * Package-private so the Icepick helper can read and write them.
     */
    String nickname;
    String profileImageUrl;

    /**
     * Starts empty so onDestroy can unsubscribe even if no request was made. Each new request
     * replaces it, so only the latest one is cancelled.
     */
    private Subscription subscription = Subscriptions.empty();

    /**
     * The callback intent travels as an extra and is launched after HomeActivity once the profile
     * is saved.
     */
    public static Intent createIntent(Context context, Intent callbackIntent) {
        Intent intent = new Intent(context, SetupProfileActivity.class);
        intent.putExtra("callback", callbackIntent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_profile);

        ButterKnife.bind(this);
        // Restoring runs after binding and before the empty checks, so a recreated activity keeps
        // its nickname and image instead of drawing new ones.
        Icepick.restoreInstanceState(this, savedInstanceState);

        if (TextUtils.isEmpty(nickname)) {
            nickname = NameGenerator.generate();
        }
        nameView.setText(nickname);

        if (TextUtils.isEmpty(profileImageUrl)) {
            // enterButton is enabled only in onNext, so if this request fails the button is not
            // enabled here.
            subscription = ApiClient.getService(this)
                    .getClientSettings()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SettingsResponse>() {
                              @Override
                              public void onCompleted() {
                              }

                              @Override
                              public void onError(Throwable e) {
                                  ErrorHandler.handleError(SetupProfileActivity.this, e);
                              }

                              @Override
                              public void onNext(SettingsResponse settingsResponse) {
                                  List<FacePictureInfo> infos = settingsResponse.getResources().getSettings().getFacePictureInfoList();
                                  // Picks uniformly among the listed pictures; for example, with 4
                                  // entries nextInt(4) returns 0 to 3. An empty list makes nextInt
                                  // throw.
                                  int index = new Random().nextInt(infos.size());
                                  profileImageUrl = infos.get(index).getUrl();
                                  profileImageView.setImageURI(Uri.parse(profileImageUrl));
                                  enterButton.setEnabled(true);
                              }
                    });
        } else {
            profileImageView.setImageURI(Uri.parse(profileImageUrl));
            enterButton.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        // The empty Observable is subscribed immediately on the calling thread, so the unsubscribe
        // happens before super.onDestroy.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscription.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribe();
        super.onDestroy();
    }

    @OnClick(R.id.change_icon)
    void onChangeIconButtonClick() {
        AnalyticsTracker.getInstance().trackChangeIconTapped();
        // Request code 1 is matched in onActivityResult to read the chosen image URL.
        startActivityForResult(SelectProfileImageActivity.createIntent(this), 1);
    }

    @OnClick(R.id.change_nickname)
    void onChangeNicknameButtonClick() {
        AnalyticsTracker.getInstance().trackChangeNicknameTapped();
        // Request code 2 returns the edited nickname; the current one is passed in as the starting
        // value.
        startActivityForResult(EditNicknameActivity.createIntent(this, nickname), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one whose extra is empty, leaves the current values untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String profileImageUrl = data.getStringExtra("profile_image_url");
            if (!TextUtils.isEmpty(profileImageUrl)) {
                profileImageView.setImageURI(Uri.parse(profileImageUrl));
                this.profileImageUrl = profileImageUrl;
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String nickname = data.getStringExtra("extra_nickname");
            if (!TextUtils.isEmpty(nickname)) {
                nameView.setText(nickname);
                this.nickname = nickname;
            }
        }
    }

    @OnClick(R.id.enter_button)
    void onEnterButtonClick() {
        // The map step runs on the io scheduler with the request, so onNext receives just the user
        // on the main thread.
        subscription = ApiClient.getService(this)
                .updateUser(nickname, profileImageUrl)
                .map(new Func1<UserResponse, JsonUser>() {
                    @Override
                    public JsonUser call(UserResponse userResponse) {
                        return userResponse.getResources().getUser();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonUser>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(SetupProfileActivity.this, e);
                    }

                    @Override
                    public void onNext(JsonUser user) {
                        SetupProfileActivity activity = SetupProfileActivity.this;
                        SessionManager.getInstance(activity).setUser(user);

                        // A callback passed to createIntent takes priority over a deep-link
                        // destination; with neither, only HomeActivity is started.
                        Intent callbackIntent = (Intent) getIntent().getParcelableExtra("callback");
                        // resolveNextIntent runs even when a callback exists, so its deep-link
                        // analytics events are sent either way.
                        Intent nextIntent = SetupProfileActivity.this.resolveNextIntent();

                        if (callbackIntent != null) {
                            startIntentsAndFinish(HomeActivity.createIntent(activity), callbackIntent);
                        } else if (nextIntent != null) {
                            startIntentsAndFinish(HomeActivity.createIntent(activity), nextIntent);
                        } else {
                            startIntentsAndFinish(HomeActivity.createIntent(activity));
                        }
                    }
                });
    }

    /**
     * Chooses one destination from the stored install-referral preferences, in priority order:
     * tag, then topic, then search text. A zero id or an empty string means unset. For example,
     * tag 0 with topic 42 yields the topic screen. Each chosen branch sends an analytics event,
     * and so does a non-empty referrer SNS value.
     */
    private Intent resolveNextIntent() {
        Intent nextIntent = null;

        int openTagId = AppPreferences.getOpenTag(this);
        int openTopicId = AppPreferences.getOpenTopic(this);
        String searchTopics = AppPreferences.getSearchTopics(this);
        String referrerMedia = AppPreferences.getReferrerMedia(this);

        if (openTagId != 0) {
            nextIntent = TagTopicsActivity.createIntentWithTagId(this, openTagId);
            AnalyticsTracker.getInstance().trackDeeplinkInstallOpenTag(openTagId, referrerMedia);
        } else if (openTopicId != 0) {
            nextIntent = TopicActivity.intentForTopicId(this, openTopicId);
            AnalyticsTracker.getInstance().trackDeeplinkInstallOpenTopic(openTopicId, referrerMedia);
        } else if (!TextUtils.isEmpty(searchTopics)) {
            nextIntent = SearchActivity.newIntentForTopic(this, searchTopics);
            AnalyticsTracker.getInstance().trackDeeplinkInstallSearchTopics(searchTopics, referrerMedia);
        }

        String referrerSns = AppPreferences.getReferrerSns(this);
        if (!TextUtils.isEmpty(referrerSns)) {
            AnalyticsTracker.getInstance().trackDeeplinkInstallEvdezoCard(referrerSns);
        }

        return nextIntent;
    }

    /**
     * Intents are stacked in the given order, so the last one shows on top and Back leads toward
     * HomeActivity. finish then removes this screen from the back stack.
     */
    private void startIntentsAndFinish(Intent... intents) {
        Bundle opts = ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        for (Intent intent : intents) {
            taskStackBuilder.addNextIntent(intent);
        }
        taskStackBuilder.startActivities(opts);
        finish();
    }

}
