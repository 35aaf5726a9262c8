/*
 * Routes the app at launch. A signed-in user goes to the home screen or to a saved or pushed
 * destination, and anyone else goes to the welcome flow, while a server status check runs
 * alongside. For a stored session, navigation waits for a one-second minimum delay, the current
 * user and a launch report together. A 401 with token_expired triggers a token refresh from the
 * stored credentials, which reloads the user on success and clears the session and returns to
 * welcome on failure. Navigation goes through startIntents, which finishes this activity, and the
 * user and token requests share one CompositeSubscription.
 */
package me.evdezo.android.ui.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.squareup.okhttp.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.StatusClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.EvdezoStatus;
import me.evdezo.android.data.model.json.TokenResponse;
import me.evdezo.android.data.model.json.UserResponse;
import me.evdezo.android.ui.setup.WelcomeActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.DeviceIds;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.ReleaseNoteManager;

import retrofit2.adapter.rxjava.HttpException;

public class MainActivity extends AppCompatActivity {

    private SessionManager userSession;
    private CompositeSubscription subscriptions;

    /**
     * The callback travels as a parcelable extra and is checked by getCallbackIntent before any
     * use.
     */
    public static Intent createIntent(Context context, Intent callback) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("callback", callback);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // On Lollipop and newer, content is laid out behind the status bar for a full-screen
        // splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        subscriptions = new CompositeSubscription();

        // Started before the session check and not added to subscriptions, so it runs alongside
        // either path.
        checkServerStatus();

        userSession = SessionManager.getInstance(this);
        if (userSession.isLoggedIn()) {
            loadUserAndNavigate();
            ReleaseNoteManager.checkVersionUpgrade(this);
        } else {
            ReleaseNoteManager.saveVersionInfo(this);

            Intent callback = getCallbackIntent();
            startIntents(WelcomeActivity.createIntent(this, callback));
        }
    }

    /**
     * Returns the callback only when it resolves to an activity in this app's own package, and
     * null otherwise. The resolved component is set explicitly, and the URI read and write grant
     * flags are cleared so starting it does not pass on those grants.
     */
    private Intent getCallbackIntent() {
        Intent callback = getIntent().getParcelableExtra("callback");
        if (callback == null) {
            return null;
        }
        ComponentName component = callback.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return null;
        }
        callback.setComponent(component);
        callback.setFlags(callback.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return callback;
    }

    private void checkServerStatus() {
        StatusClient.getService()
                .getStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EvdezoStatus>() {
                    @Override public void onCompleted() {
                        // noop
                    }

                    @Override public void onError(Throwable e) {
                        // noop
                    }

                    @Override public void onNext(EvdezoStatus status) {
                        handleStatus(status);
                    }

                    public void handleStatus(EvdezoStatus status) {
                        // A status that is not alive cancels the pending user and token requests
                        // before opening the downtime screen. After that, anything added to
                        // subscriptions is unsubscribed as soon as it is added. A failed status
                        // request is ignored, so startup continues.
                        if (!status.isAlive()) {
                            subscriptions.unsubscribe();
                            startActivity(DowntimeActivity.createIntent(MainActivity.this, status));
                        }
                    }
                });
    }

    private void loadUserAndNavigate() {
        final EvdezoApi client = ApiClient.getService(this);
        // zip emits only after all three sources have emitted, so navigation waits at least one
        // second even when both requests return sooner. The launch response is discarded and only
        // the user is passed on, and an error from any source ends the chain in onError.
        subscriptions.add(
                Observable.zip(Observable.timer(1L, TimeUnit.SECONDS),
                        client.getMyUser(),
                        client.postLaunch(SessionManager.getInstance(this).getAppUserId()),
                        new Func3<Long, UserResponse, Response, UserResponse>() {

                    @Override public UserResponse call(Long splashDelay, UserResponse user, Response response) {
                        return user;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserResponse>() {
                    @Override public void onCompleted() {
                        // noop
                    }

                    @Override public void onError(Throwable e) {
                        // Every error is reported. Only a 401 whose error body has the code
                        // token_expired goes on to a token refresh; other failures leave the user
                        // on this screen.
                        ErrorHandler.handleError(MainActivity.this, e);

                        if (e instanceof HttpException) {
                            HttpException ex = (HttpException) e;
                            try {
                                String response = ex.response().errorBody().string();
                                org.json.JSONObject error = new org.json.JSONObject(response).getJSONObject("error");
                                if (ex.code() == HttpURLConnection.HTTP_UNAUTHORIZED && TextUtils.equals((CharSequence) error.get("code"), "token_expired")) {
                                    // Token expired
                                    refreshToken();
                                }
                            } catch (IOException | org.json.JSONException parseError) {
                                // Reading or parsing the error body failed, so no refresh happens.
                                parseError.printStackTrace();
                            }
                        }
                    }

                    @Override public void onNext(UserResponse userResponse) {
                        handleUser(userResponse);
                    }

                    // Stores the user id for analytics and in the session, then picks a
                    // destination in this order: the intent from resolveStartIntent, then the
                    // checked callback, then the home screen.
                    public void handleUser(UserResponse userResponse) {
                        MainActivity activity = MainActivity.this;

                        JsonUser user = userResponse.getResources().getUser();
                        AnalyticsTracker.getInstance().setUserId(user.getId());

                        SessionManager session = SessionManager.getInstance(activity);
                        session.setAppUserId(user.getId());
                        session.setUser(user);

                        final Intent saved = getCallbackIntent();
                        final Intent pushed = session.resolveStartIntent(saved);

                        if (pushed != null) {
                            startIntents(pushed);
                        } else if (saved != null) {
                            startIntents(saved);
                        } else {
                            startIntents(HomeActivity.createIntent(activity));
                        }
                    }
                }));
    }

    /**
     * Requests a new token with the stored email and password, a newly generated device id and a
     * signature over all three. retry(3) resubscribes up to three times, so at most four attempts
     * run before onError.
     */
    private void refreshToken() {
        final String email = userSession.getUserId();
        final String password = userSession.getPassword();

        final String device_id = DeviceIds.generateDeviceId();
        final String signature = DeviceIds.generateSignature(email, password, device_id);

        subscriptions.add(ApiClient.getService(this)
                .createToken(signature, email, device_id, password)
                .retry(3L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenResponse>() {
                    @Override public void onCompleted() {
                        // noop
                    }

                    // Once every attempt has failed, the session and the read-topic store are
                    // cleared and the user is sent to welcome, keeping any valid callback.
                    @Override public void onError(Throwable e) {
                        ErrorHandler.handleError(MainActivity.this, e);

                        userSession.clearSession();
                        TopicReadStore.getInstance().clearAll();

                        final Intent callback = getCallbackIntent();

                        startIntents(WelcomeActivity.createIntent(MainActivity.this, callback));
                    }

                    @Override public void onNext(TokenResponse tokenResponse) {
                        handleToken(tokenResponse);
                    }

                    // Stores the new token and clears ApiClient's service before
                    // loadUserAndNavigate calls ApiClient.getService again.
                    public void handleToken(TokenResponse tokenResponse) {
                        userSession.setAuthToken(tokenResponse.getResources().getToken());

                        ApiClient.clearService();

                        loadUserAndNavigate();
                    }
                }));
    }

    /**
     * Starts the intents as one back stack, the last one on top, with a fade animation, then
     * finishes this activity so Back does not return to it.
     */
    private void startIntents(Intent... intents) {
        final Bundle options =
                ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        for (Intent intent : intents) {
            stackBuilder.addNextIntent(intent);
        }
        stackBuilder.startActivities(options);
        finish();
    }

    @Override protected void onDestroy() {
        // Unsubscribe right away, before the activity goes away.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriptions.unsubscribe();

                subscriber.onCompleted();
            }
        })
        .subscribe();

        super.onDestroy();
    }
}
