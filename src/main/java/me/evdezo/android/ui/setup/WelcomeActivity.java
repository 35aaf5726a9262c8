/*
 * Welcome screen that either creates an account for this device or sends the user on to account
 * migration. A tap on start or migrate records the choice in startSelected, disables both buttons
 * and shows the spinner. If an app user ID is already stored, the screen moves on at once;
 * otherwise signUp creates a user and then a token in one chained request. On success the start
 * path opens profile setup, passing along the callback intent given to createIntent. The migrate
 * path instead re-enables the screen and opens UserMigrationActivity on top of it.
 */
package me.evdezo.android.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.TokenResponse;
import me.evdezo.android.data.model.json.UserResponse;
import me.evdezo.android.push.EvdezoNotificationInstanceIdService;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.settings.WebViewActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.DeviceIds;
import me.evdezo.android.utils.ErrorHandler;

/**
 * 初期画面（ユーザの作成等）
 *
 */
public class WelcomeActivity extends BaseActivity {

    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.start_button)
    Button startButton;
    @Bind(R.id.migration_button)
    Button migrationButton;

    /**
     * Starts as an empty subscription, so onDestroy can unsubscribe even when signUp never ran.
     */
    private Subscription subscription = Subscriptions.empty();
    /**
     * Records which button started the current attempt. It is read again when the token arrives,
     * after the request finishes.
     */
    private boolean startSelected = false;

    /**
     * インテントを作成
     *
     * @param context  コンテクスト
     * @param callback 親画面へ返すコールバックインテント
     * @return インテント
     */
    public static Intent createIntent(Context context, Intent callback) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // Read back in openSetupProfile and passed on to SetupProfileActivity.
        intent.putExtra("callback", callback);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * 初期画面の始める・引き継ぐ処理.
     */
    @OnClick({R.id.start_button, R.id.migration_button})
    void onStartButtonClick(final View view) {
        switch (view.getId()) {
            case R.id.migration_button:
                AnalyticsTracker.getInstance().trackMigrationTapped();
                startSelected = false;
                break;
            default:
                AnalyticsTracker.getInstance().trackTutorialStartButtonTapped();
                startSelected = true;
                break;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Both buttons stay unclickable until the attempt succeeds or fails, so a second tap
        // cannot start a second sign-up.
        startButton.setClickable(false);
        migrationButton.setClickable(false);
        final SessionManager sessionManager = SessionManager.getInstance(this);
        // A stored app user ID other than 0 means an account already exists, so no request is
        // made.
        if (sessionManager.getAppUserId() != 0) {
            // already signed up.
            if (startSelected) {
                openSetupProfile(this);
            } else {
                // The migrate path keeps this screen open underneath it, so the screen is put back
                // into its idle state first.
                migrationButton.setClickable(true);
                startButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
                startActivity(UserMigrationActivity.createIntent(this));
            }
            return;
        }
        signUp();

    }

    /**
     * 利用規約のクリック処理.
     */
    @OnClick(R.id.terms)
    void onTermsLabelClick() {
        AnalyticsTracker.getInstance().trackTutorialTermsTapped();
        Intent intent = WebViewActivity.createIntent(this, getString(
                R.string.setting_title_terms), getString(R.string.url_terms));
        startActivity(intent);
    }

    /**
     * プライバシーポリシーのクリック処理.
     */
    @OnClick(R.id.privacy)
    void onPrivacyLabelClick() {
        AnalyticsTracker.getInstance().trackTutorialPrivacyPolicyTapped();
        Intent intent = WebViewActivity.createIntent(this, getString(
                R.string.setting_title_privacy), getString(R.string.url_privacy));
        startActivity(intent);
    }

    /**
     * サインアップ.
     */
    private void signUp() {
        // The same generated user ID, password, device ID and signature are sent to both
        // createUser and createToken.
        final String userId = DeviceIds.generateUserId();
        final String password = DeviceIds.generatePassword();
        final String deviceId = DeviceIds.generateDeviceId();
        final String signature = DeviceIds.generateSignature(userId, password, deviceId);
        final SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());
        final EvdezoApi api = ApiClient.getService(this);
        // createUser runs on the IO scheduler. flatMap chains the token request onto the user
        // response, and only the token result reaches the main thread.
        subscription = api.createUser(signature, userId, deviceId, password)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<UserResponse, Observable<TokenResponse>>() {
                    @Override
                    public Observable<TokenResponse> call(UserResponse userResponse) {
                        // Runs off the main thread, so only the session store and analytics are
                        // touched here and no views.
                        JsonUser user = userResponse.getResources().getUser();
                        SessionManager.getInstance(WelcomeActivity.this).setUser(user);
                        int appUserId = user.getId();
                        // The app user id is stored before the token request. If that request
                        // fails, it is cleared in onError so a later tap signs up again.
                        sessionManager.setAppUserId(appUserId);
                        AnalyticsTracker.getInstance().setUserId(appUserId);

                        return api.createToken(signature, userId, deviceId, password);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorHandler.handleError(WelcomeActivity.this, e);
                        sessionManager.setAppUserId(0);

                        startButton.setClickable(true);
                        migrationButton.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TokenResponse tokenResponse) {
                        // Credentials are saved only once a token has been issued.
                        sessionManager.setUserId(userId);
                        sessionManager.setPassword(password);

                        String authToken = tokenResponse.getResources().getToken();
                        sessionManager.setAuthToken(authToken);

                        // Called only after the credentials and the token have been stored.
                        ApiClient.clearService();

                        WelcomeActivity activity = WelcomeActivity.this;
                        if (startSelected) {
                            // The push token service is started only on the start path.
                            Intent service = new Intent(WelcomeActivity.this,EvdezoNotificationInstanceIdService.class);
                            startService(service);
                            openSetupProfile(activity);
                        } else {
                            startButton.setClickable(true);
                            migrationButton.setClickable(true);
                            progressBar.setVisibility(View.GONE);
                            startActivity(UserMigrationActivity.createIntent(activity));
                        }
                    }
                });
    }

    /**
     * プロフィール設定のアクションを起こす.
     *
     * @param activity アクティビティ
     */
    private void openSetupProfile(Context activity) {
        // The callback passed to createIntent, or null if the intent carried none.
        Intent callback = getIntent().getParcelableExtra("callback");

        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);

        Intent intent = SetupProfileActivity.createIntent(activity, callback);
        // Starts SetupProfileActivity as the only intent in a TaskStackBuilder with fade
        // animations, then finishes this screen.
        stackBuilder.addNextIntent(intent).startActivities(options.toBundle());

        finish();
    }

}
