/*
 * Lets a user move an existing account onto this device in two taps of the confirm button. The
 * first tap checks the ID and password fields and asks the API for the account behind them. On
 * success the profile is shown, the fields are locked and the account's current achievement is
 * fetched at the same time. The second tap resends the same ID and password with a newly generated
 * user ID and password, rewrites the stored session, restarts the push token service, clears read
 * topics and opens the home screen. All requests join one CompositeSubscription that onDestroy
 * cancels, and userLoaded records which step the button is on.
 */
package me.evdezo.android.ui.setup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.regex.Pattern;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.AchievementResponse;
import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.UserMigrationResponse;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.push.EvdezoNotificationInstanceIdService;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.utils.AchievementManager;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.DeviceIds;
import me.evdezo.android.utils.ErrorHandler;

public class UserMigrationActivity extends AppCompatActivity {
    @Bind(R.id.confirm_button)
    Button confirmButton;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.migration_id)
    TextInputEditText migrationIdView;
    @Bind(R.id.migration_pass)
    TextInputEditText migrationPassView;
    @Bind(R.id.user_container)
    LinearLayout userContainer;
    @Bind(R.id.name)
    TextView nameView;
    @Bind(R.id.profile_image)
    SimpleDraweeView profileImageView;

    /**
     * Shared session store; submitMigration overwrites the user, the IDs, the password and the
     * token here.
     */
    private SessionManager userStore;

    /**
     * Holds every request started by this screen, so onDestroy can cancel them all at once.
     */
    CompositeSubscription subscriptions;

    /**
     * The account returned by the lookup. It must be non-null before submitMigration sends
     * anything.
     */
    private JsonUser migrationUser;
    /**
     * Filled in the background by loadAchievement. It stays null if that request fails or has not
     * answered by the time of submit.
     */
    private JsonAchievement currentAchievement;
    /**
     * False sends a confirm tap to the lookup request and true sends it to the submit request. It
     * becomes true only when the lookup returned a user.
     */
    private boolean userLoaded = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserMigrationActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_migration);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        this.subscriptions = new CompositeSubscription();
        this.userStore = SessionManager.getInstance(this.getApplicationContext());


        // Both fields share one listener that checks a field when it loses focus, so their errors
        // are set before requestMigration reads them.
        migrationIdView.setOnFocusChangeListener(focusChangeListener);
        migrationPassView.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow in the action bar acts like back: it logs the event and closes this
            // screen.
            case android.R.id.home: {
                AnalyticsTracker.getInstance().trackBack();
                finish();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }

        }
        return result;
    }


    /**
     * APIリクエスト
     */
    private void requestMigration() {
        // Moving focus to the ID field takes it from the password field if that field had it. This
        // runs the password field's check, so its error is current before the test below.
        migrationIdView.requestFocus();
        // A request is sent only when neither field carries an error.
        if (migrationIdView.getError() == null && migrationPassView.getError() == null) {
            String id = migrationIdView.getText().toString();
            String pass = migrationPassView.getText().toString();
            Subscription subscription = ApiClient.getService(this).getUserMigration(id, pass).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserMigrationResponse>() {

                @Override
                public void onCompleted() {
                    
                }

                @Override
                public void onError(Throwable e) {
                    ErrorHandler.handleError(UserMigrationActivity.this, e);
                    confirmButton.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    userLoaded = false;
                    Toast.makeText(UserMigrationActivity.this, getString(R.string.user_migration_error_failed_migration), Toast.LENGTH_SHORT).show();

                }

                public void handleMigrationResponse(UserMigrationResponse userMigrationResponse) {
                    progressBar.setVisibility(View.GONE);
                    confirmButton.setClickable(true);
                    migrationUser = userMigrationResponse.getResources().getUserMigration().getUser();
                    // A response without a user is treated as a failed lookup, and the screen
                    // stays on the lookup step.
                    if( migrationUser != null ){
                        // Started before the UI updates. Its result is needed only later, when the
                        // migration is submitted.
                        loadAchievement();
                        userContainer.setAnimation(AnimationUtils.makeInAnimation(UserMigrationActivity.this,true));
                        userContainer.setVisibility(View.VISIBLE);
                        userLoaded = true;
                        confirmButton.setText(getString(R.string.user_migration_submit_button));
                        nameView.setText(migrationUser.getName());
                        profileImageView.setImageURI(Uri.parse(migrationUser.getFacePictureUrl()));
                        // Locking the fields keeps the ID and password that submitMigration
                        // resends equal to the ones that found this user.
                        migrationIdView.setEnabled(false);
                        migrationPassView.setEnabled(false);
                        AnalyticsTracker.getInstance().trackGetUserMigration(migrationUser.getId());
                    } else {
                        userLoaded = false;
                        Toast.makeText(UserMigrationActivity.this, getString(R.string.user_migration_error_failed_migration), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onNext(UserMigrationResponse userMigrationResponse) {
                    handleMigrationResponse(userMigrationResponse);
                }
            });
            subscriptions.add(subscription);

        } else {
            // When both fields have errors, the toast shows the ID field's message.
            Toast.makeText(this, migrationIdView.getError() != null ? migrationIdView.getError() : migrationPassView.getError(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * User切り替えの処理
     */
    private void submitMigration() {
        // Does nothing unless a lookup has returned a user.
        if(migrationUser != null ){
            String id = migrationIdView.getText().toString();
            String pass = migrationPassView.getText().toString();
            // New credentials for this device. They are sent to the server and, on success, saved
            // locally in place of the old ones.
            final String userId = DeviceIds.generateUserId();
            final String password = DeviceIds.generatePassword();
            Subscription subscription = ApiClient.getService(this).updateUserMigration(id, pass, userId, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserMigrationResponse>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ErrorHandler.handleError(UserMigrationActivity.this, e);
                }

                public void handleSubmitResponse(UserMigrationResponse userMigrationResponse) {
                    // Switches the session to the migrated account in this order: user, app user
                    // ID, credentials, then token.
                    userStore.setUser(migrationUser);
                    int appUserId = migrationUser.getId();
                    userStore.setAppUserId(appUserId);
                    AnalyticsTracker.getInstance().setUserId(appUserId);

                    userStore.setUserId(userId);
                    userStore.setPassword(password);

                    String authToken = userMigrationResponse.getResources().getToken();
                    // An empty or missing token leaves the previously stored token in place.
                    if (!TextUtils.isEmpty(authToken)) {
                        userStore.setAuthToken(authToken);
                    }
                    // Runs after the new credentials and token are saved.
                    ApiClient.clearService();

                    Intent service = new Intent(UserMigrationActivity.this,EvdezoNotificationInstanceIdService.class);
                    startService(service);

                    // Read-topic state is cleared before the home screen opens under the migrated
                    // account.
                    TopicReadStore.getInstance().clearAll();
                    if( currentAchievement != null ){
                        AchievementManager.saveCurrentAchievement(UserMigrationActivity.this,currentAchievement);
                    }
                    AnalyticsTracker.getInstance().trackPutUserMigration(appUserId);

                    openHome(UserMigrationActivity.this);

                }

                @Override
                public void onNext(UserMigrationResponse userMigrationResponse) {
                    handleSubmitResponse(userMigrationResponse);
                }
            });
            subscriptions.add(subscription);
        }


    }
    /**
     * アチーブメント読み込み
     */
    private void loadAchievement() {
        Subscription subscription = ApiClient.getService(this).getUserAchievement(
                migrationUser.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AchievementResponse>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleAchievementResponse(AchievementResponse response) {
                currentAchievement = response.getResources().getResult().getCurrentAchievement();
            }

            @Override
            public void onNext(AchievementResponse achievementResponse) {
                handleAchievementResponse(achievementResponse);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * ホーム画面を開く.
     *
     * @param activity アクテビティ
     */
    private void openHome(Context activity) {
        // Starts HomeActivity as the only intent in a TaskStackBuilder with fade animations, then
        // finishes this screen.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);

        Intent intent = HomeActivity.createIntent(activity);
        stackBuilder.addNextIntent(intent).startActivities(options.toBundle());
        finish();
    }

    /**
     * IDViewとPassViewでFocusを外した際に文字数が期待値に達してるかを計測する
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast holds because this listener is set only on the two TextInputEditText
            // fields.
            TextInputEditText view = (TextInputEditText) v;
            if (!hasFocus) {
                String value = view.getText().toString();
                // An empty field gets the input-required error and skips the other checks.
                if (TextUtils.isEmpty(value)) {
                    view.setError(getString(R.string.user_migration_validation_should_input));
                    return;
                }


                // The ID field needs 6 to 20 characters and the password field needs 8 to 20.
                int minTextSize = view.getId() == R.id.migration_id ? 6 : 8;
                int maxTextSize = 20;
                // Only lowercase ASCII letters and digits pass. A later setError replaces this
                // message. For example, 'Ab' in the ID field ends with the too-short error, while
                // 'Abc123' keeps the character error.
                if (!Pattern.matches("^[a-z0-9]+", value)) {
                    view.setError(getString(R.string.user_migration_validation_regex_char));
                }
                if (value.length() < minTextSize) {
                    view.setError(getString(R.string.user_migration_validation_under_min_text_size));
                }else if( value.length() > maxTextSize ){
                    view.setError(getString(R.string.user_migration_validation_over_max_text_size));
                }

            }

        }
    };

    @Override
    protected void onDestroy() {
        // Cancels every pending request, so no callback reaches the views after the screen is
        // destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @OnClick(R.id.confirm_button)
    void onConfirmButtonClicked(){
        // The same button first looks up the account and then, once a user is loaded, confirms the
        // migration.
        if(userLoaded){
            submitMigration();
        }else{
            requestMigration();
        }
    }

}
