/*
 * Lets a user create a migration ID and password on the server and then shows the issued
 * credentials. The first flipper page takes the ID and password. The confirm button validates both
 * fields with the shared focus listener, and if neither field has an error, startMigration sends
 * them on an io thread. On success the response fills the confirmation views, the flipper slides
 * to the next page, and migrationCompleted turns the same button into a close button. A single
 * subscription field holds the request, so a new attempt or onDestroy can cancel it.
 */
package me.evdezo.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import java.util.regex.Pattern;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonUserMigration;
import me.evdezo.android.data.model.json.UserMigrationResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.utils.AnalyticsTracker;

import org.joda.time.DateTime;

public class UserMigrationPrepareActivity extends BaseActivity {

    @Bind(R.id.migration_flip)
    ViewFlipper migrationFlipper;

    @Bind(R.id.migration_id)
    TextInputEditText migrationId;

    @Bind(R.id.migration_pass)
    TextInputEditText migrationPass;

    @Bind(R.id.confirm_id)
    TextView confirmId;

    @Bind(R.id.confirm_password)
    TextView confirmPassword;

    @Bind(R.id.expire_at)
    TextView expireAd;

    @Bind(R.id.confirm_migration_key)
    Button confirmMigrationKey;

    /**
     * Starts as an empty subscription, so startMigration and onDestroy can call it before any
     * request exists.
     */
    private Subscription subscription = Subscriptions.empty();

    /**
     * Set only after a successful response; from then on the confirm button closes the screen.
     */
    private boolean migrationCompleted = false;

    public static Intent createIntent(Context context){
        return new Intent(context, UserMigrationPrepareActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_migration_prepare);

        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The same listener validates either field when it loses focus and tells the two apart by
        // view id.
        migrationId.setOnFocusChangeListener(focusChangeListener);
        migrationPass.setOnFocusChangeListener(focusChangeListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                AnalyticsTracker.getInstance().trackBack();
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @OnClick(R.id.confirm_migration_key)
    void onPostMigrationButtonClicked(){

        // After a successful migration the button acts as a close button, so it finishes the
        // screen instead of sending another request.
        if(migrationCompleted){
            finish();
            return;
        }

        // Logged on every submit attempt, before validation, so attempts that fail validation are
        // counted too.
        AnalyticsTracker.getInstance().
                trackPostUserMigration(SessionManager.getInstance(this).getAppUserId());

        // Both fields are validated here, whichever has focus, so their errors are set before the
        // check below.
        focusChangeListener.onFocusChange(migrationId, false);
        focusChangeListener.onFocusChange(migrationPass, false);

        // Continues only when neither field has an error; otherwise the toast shows the ID's error
        // first, then the password's.
        if(migrationId.getError() == null && migrationPass.getError() == null){
            startMigration();
        } else {
            Toast.makeText(this, migrationId.getError() != null ? migrationId.getError():migrationPass.getError(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void startMigration(){

        // Cancels a request that is still running, so only the newest response updates the views.
        if(!subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }

        // The field text is read here on the main thread; the request runs on io, and its result
        // returns on the main thread.
        subscription = ApiClient.getService(this)
                .createUserMigration(migrationId.getText().toString(), migrationPass.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserMigrationResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The generic handler runs first, then a migration-specific toast.
                        // migrationCompleted stays false, so the next tap tries again.
                        me.evdezo.android.utils.ErrorHandler.handleError(UserMigrationPrepareActivity.this, e);
                        Toast.makeText(UserMigrationPrepareActivity.this, getString(R.string.user_migration_prepare_error_failed_migration),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(UserMigrationResponse userMigrationResponse) {
                        onMigrationLoaded(userMigrationResponse);
                    }

                    public void onMigrationLoaded(UserMigrationResponse userMigrationResponse){
                        JsonUserMigration jsonUserMigration
                                = userMigrationResponse.getResources().getUserMigration();

                        confirmId.setText(jsonUserMigration.getId());
                        confirmPassword.setText(jsonUserMigration.getPassword());

                        // getExpiredAt goes straight to the Joda DateTime constructor and is shown
                        // with the pattern yyyy/MM/dd.
                        DateTime dateTime = new DateTime(jsonUserMigration.getExpiredAt());

                        expireAd.setText(getString(R.string.user_migration_prepare_expire_at_limit,
                                dateTime.toString("yyyy/MM/dd")));

                        // The animations are set before showNext, so the move to the confirmation
                        // page slides in from the right.
                        migrationFlipper.setInAnimation(UserMigrationPrepareActivity.this, R.anim.slide_in_right);
                        migrationFlipper.setOutAnimation(UserMigrationPrepareActivity.this, R.anim.slide_out_left);
                        migrationFlipper.showNext();

                        // Restyles the button as a close action; the migrationCompleted check in
                        // the click handler gives it that behaviour.
                        confirmMigrationKey.setText("設定画面を閉じる");
                        confirmMigrationKey.setBackgroundColor(getResources().getColor(R.color.white));
                        confirmMigrationKey.setTextColor(getResources().getColor(R.color.gray));

                        migrationCompleted = true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending request so its callbacks do not touch the views of a destroyed
        // activity.
        subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Runs when a field loses focus, and again on submit with hasFocus false. The rules run in
     * order: empty text sets one error and returns; then comes a character check; then a length
     * check whose error, if any, replaces the character error.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // The cast holds only for the two TextInputEditText fields this listener is attached
            // to.
            TextInputEditText editText = (TextInputEditText)v;

            if(!hasFocus){

                String enterText = editText.getText().toString();

                if(TextUtils.isEmpty(enterText)){
                    editText.setError(getString(R.string.user_migration_validation_should_input));
                    return;
                }

                // The minimum is 6 for the ID field and 8 for any other field, which here means
                // the password. The maximum below is 20 for both.
                int minRequiredLength = (v.getId() == R.id.migration_id) ? 6 : 8;

                // Pattern.matches needs the whole text to match, so only lowercase ASCII letters
                // and digits pass; "abc-1" fails.
                if(!Pattern.matches("^[a-z0-9]+", enterText)){
                    editText.setError(getString(R.string.user_migration_validation_regex_char));
                }

                // setError replaces the earlier message, so "AB" in the ID field ends with the
                // minimum-length error, not the character error.
                if(enterText.length() < minRequiredLength){
                    editText.setError(getString(R.string.user_migration_validation_under_min_text_size));
                } else if(enterText.length() > 20){
                    editText.setError(getString(R.string.user_migration_validation_over_max_text_size));
                }
            }
        }
    };

}
