/*
 * Lets the user change their profile picture and nickname and send both to the server. On a fresh
 * start it fetches the user, keeping the server values in originalName and originalImageUrl and
 * editable copies in nickname and imageUrl. The picture and nickname editors are opened for
 * results that overwrite the editable copies. hasChanges compares the two pairs to enable the OK
 * item and to ask before leaving with unsaved edits. OK sends the edits, caches the returned user,
 * posts an EmptySync event and closes the screen.
 */
package me.evdezo.android.ui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.UserResponse;
import me.evdezo.android.events.EmptySync;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

import org.greenrobot.eventbus.EventBus;

public class EditProfileActivity extends BaseActivity implements DiscardDialogFragment.DiscardListener {

    @Bind(R.id.profile_image)
    SimpleDraweeView profileImageView;
    @Bind(R.id.name)
    TextView nameView;

    /**
     * These are the editable values shown on screen, and they start equal to the server values.
     */
    String nickname;
    String imageUrl;
    /**
     * These are the values last received from the server. originalName stays null until the
     * profile loads, and onCreate uses that to decide whether to fetch it.
     */
    String originalName;
    String originalImageUrl;

    /**
     * Starts as an empty subscription, so onDestroy can unsubscribe even when no request was made.
     */
    private Subscription subscription = Subscriptions.empty();
    private ProgressDialog progressDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, EditProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing originalName means the profile has not loaded yet, either on first launch or
        // after recreation before the load finished, so it is fetched. Otherwise the views are
        // redrawn from restored state without a request.
        if (originalName == null) {
            loadProfile();
        } else {
            // An empty nickname shows a placeholder text, and an empty URL clears the picture.
            nameView.setText(TextUtils.isEmpty(nickname) ? getString(R.string.empty_user_name) : nickname);
            profileImageView.setImageURI(TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl));
        }

        // The dialog is not cancelable, so it stays up for the whole save; the save callbacks
        // dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.edit_profile_progress_dialog_message));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        // Stops the pending load or save so its callbacks do not touch this finished activity, and
        // dismisses the dialog so it is not left over a destroyed window.
        subscription.unsubscribe();
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // OK is enabled only while there are unsaved changes; supportInvalidateOptionsMenu after
        // each edit reruns this check.
        menu.findItem(R.id.ok).setEnabled(hasChanges());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it gets the same discard check as
                // the back key.
                onBackPressed();
                break;

            case R.id.ok:
                AnalyticsTracker.getInstance().trackNext();
                saveProfile();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a profile with no name or picture counts as
     * unchanged until one is set.
     */
    private boolean hasChanges() {
        return !TextUtils.equals(originalName, nickname) || !TextUtils.equals(originalImageUrl, imageUrl);
    }

    @Override
    public void onBackPressed() {
        if (hasChanges()) {
            // Leaving with unsaved edits asks first; the dialog's discard choice calls onDiscard,
            // which closes the screen.
            DiscardDialogFragment.newInstance().showIn(getSupportFragmentManager());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDiscard() {
        finish();
    }

    @OnClick(R.id.change_icon)
    void onChangeIconButtonClicked() {
        AnalyticsTracker.getInstance().trackChangeIconTapped();
        // Request code 1 marks the picture chooser's result in onActivityResult.
        startActivityForResult(SelectProfileImageActivity.createIntent(this), 1);
    }

    @OnClick(R.id.change_nickname)
    void onChangeNicknameClicked() {
        AnalyticsTracker.getInstance().trackChangeNicknameTapped();
        // Request code 2 marks the nickname editor, which starts from the current edited nickname.
        startActivityForResult(EditNicknameActivity.createIntent(this, nickname), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the edits unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imageUrl = data.getStringExtra("profile_image_url");
            profileImageView.setImageURI(TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl));
            // Refreshes the menu so the OK item reflects hasChanges.
            supportInvalidateOptionsMenu();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            nickname = data.getStringExtra("extra_nickname");
            nameView.setText(TextUtils.isEmpty(nickname) ? getString(R.string.empty_user_name) : nickname);
            supportInvalidateOptionsMenu();
        }
    }


    private void loadProfile() {
        // Fetches the user on an io thread and handles the response on the main thread, where the
        // views can be updated.
        subscription = ApiClient.getService(this)
                .getMyUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserResponse>() {
                    public void onCompleted() {
                    }

                    // The screen stays open with its current values, and the error is passed to
                    // ErrorHandler.
                    public void onError(Throwable throwable) {
                        ErrorHandler.handleError(EditProfileActivity.this, throwable);
                    }

                    public void onNext(UserResponse response) {
                        applyUser(response);
                    }

                    public void applyUser(UserResponse response) {
                        JsonUser user = response.getResources().getUser();
                        // Caches the fetched user in the session before recording it as the
                        // baseline.
                        SessionManager.getInstance(EditProfileActivity.this).setUser(user);
                        originalName = user.getName();
                        originalImageUrl = user.getFacePictureUrl();
                        // The editable values start equal to the originals, so hasChanges is false
                        // right after loading.
                        nickname = originalName;
                        imageUrl = originalImageUrl;

                        nameView.setText(TextUtils.isEmpty(nickname) ? getString(R.string.empty_user_name) : nickname);
                        profileImageView.setImageURI(TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl));
                    }

                });
    }

    private void saveProfile() {
        // Shown before the request, so the non-cancelable dialog covers the whole round trip.
        progressDialog.show();
        subscription = ApiClient.getService(this)
                .updateUser(nickname, imageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserResponse>() {
                    public void onCompleted() {
                    }

                    // On failure the dialog closes and the screen stays open with the edits kept,
                    // so OK can be pressed again.
                    public void onError(Throwable throwable) {
                        progressDialog.dismiss();
                        ErrorHandler.handleError(EditProfileActivity.this, throwable);
                    }

                    public void onNext(UserResponse response) {
                        saveUser(response);
                    }

                    public void saveUser(UserResponse response) {
                        JsonUser user = response.getResources().getUser();
                        // Caches the user the server returned rather than the local edits.
                        SessionManager.getInstance(EditProfileActivity.this).setUser(user);
                        progressDialog.dismiss();

                        // Announces the save on the default EventBus, then closes the screen.
                        EventBus.getDefault().post(new EmptySync());
                        finish();
                    }
                });
    }

}
