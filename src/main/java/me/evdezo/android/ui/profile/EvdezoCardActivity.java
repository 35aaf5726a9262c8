/*
 * Shows a shareable card built from a user, an achievement and a love point passed as intent
 * extras, lets the user toggle the icon, name and level on it, and saves the card as a PNG to
 * download or share. Settings and topics come from extras when present; otherwise they are fetched
 * from the API on an IO thread and applied on the main thread. Both requests live in one
 * CompositeSubscription that is released in onDestroy. A share tap needs storage permission first;
 * without it the tapped view is kept and the tap is replayed from onRequestPermissionsResult once
 * granted, except for share_other. The card's drawing cache is enabled only around each
 * save-and-share.
 */
package me.evdezo.android.ui.profile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import rx.Observer;
import rx.Subscription;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonLovePoint;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.data.model.json.Settings;
import me.evdezo.android.data.model.json.SettingsResponse;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.view.EvdezoCardView;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.PermissionDialogFragment;
import me.evdezo.android.utils.ShareIntents;
import me.evdezo.android.utils.StoragePermissions;

public class EvdezoCardActivity extends BaseActivity {

    @Bind(R.id.evdezo_card)
    EvdezoCardView evdezoCard;

    /**
     * A compile-time constant, so it can serve as the case label that matches this request in
     * onRequestPermissionsResult.
     */
    private final int shareRequestCode = 0;
    private JsonUser user;
    private JsonAchievement achievement;
    private JsonLovePoint lovePoint;
    private Settings settings;
    private List<JsonTopic> topics;
    private rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Holds the view whose share tap waited for permission. It is never cleared, so any later
     * grant for the same request code replays the most recent waiting tap.
     */
    private View pendingShareView;

    /**
     * Puts only user, achievement and love_point. The client_settings, topics and level_up extras
     * are then absent, so onCreate loads settings and topics from the API and hides the level-up
     * label.
     */
    public static Intent createIntent(Context context, JsonAchievement achievement, JsonLovePoint lovePoint, JsonUser user) {
        Intent intent = new Intent(context, EvdezoCardActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("achievement", achievement);
        intent.putExtra("love_point", lovePoint);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evdezo_card);
        ButterKnife.bind(this);

        subscriptions = new rx.subscriptions.CompositeSubscription();

        Intent intent = getIntent();
        // A missing extra yields null here, and the card setters below receive that null.
        user = (JsonUser) intent.getSerializableExtra("user");
        achievement = (JsonAchievement) intent.getSerializableExtra("achievement");
        lovePoint = (JsonLovePoint) intent.getSerializableExtra("love_point");
        settings = (Settings) intent.getSerializableExtra("client_settings");
        topics = (List<JsonTopic>) intent.getSerializableExtra("topics");

        boolean hasLevelUp = intent.getBooleanExtra("level_up", false);

        evdezoCard.setLevelUpLabelVisible(hasLevelUp);
        evdezoCard.setUser(user);
        evdezoCard.setAchievement(achievement);
        evdezoCard.setLovePoint(lovePoint);

        // An extra takes precedence over the network: a passed Settings skips the request
        // entirely, and the same applies to topics below.
        if (settings == null) {
            loadSettings();
        } else {
            evdezoCard.setSettings(settings);
        }

        if (topics == null) {
            loadTopics();
        } else {
            evdezoCard.setTopics(topics);
        }

        // Starts with the user name hidden on the card. This is a direct call, not a switch event,
        // so it sets the first state regardless of the switch.
        onChangedNameSwitch(false);
    }

    /**
     * Stores the response in the settings field as well as on the card. An error goes to
     * ErrorHandler and leaves settings null.
     */
    private void loadSettings() {
        rx.Observable<SettingsResponse> observable = ApiClient.getService(this)
                .getClientSettings()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        Subscription subscription = observable.subscribe(new Observer<SettingsResponse>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ErrorHandler.handleError(EvdezoCardActivity.this, e);
            }

            @Override
            public void onNext(SettingsResponse settingsResponse) {
                applySettings(settingsResponse);
            }

            private void applySettings(SettingsResponse response) {
                settings = response.getResources().getSettings();
                evdezoCard.setSettings(settings);
            }

        });
        // Added so onDestroy can cancel it; otherwise a response that arrives late would still run
        // its callback on this activity.
        subscriptions.add(subscription);
    }

    private void loadTopics() {
        // Without an achievement tag there is no id to query, so topics stay null and the card
        // never receives topics.
        if (achievement == null || achievement.getTag() == null) {
            return;
        }

        rx.Observable<TopicsResponse> observable = ApiClient.getService(this)
                .getMyFollowedTagTopics(achievement.getTag().getId(), false, true, null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        Subscription subscription = observable.subscribe(new Observer<TopicsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(TopicsResponse response) {
                applyTopics(response);
            }

            @Override
            public void onError(Throwable e) {
                ErrorHandler.handleError(EvdezoCardActivity.this, e);
            }

            private void applyTopics(TopicsResponse response) {
                topics = response.getResources().getTopics();
                evdezoCard.setTopics(topics);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * The binder calls this with the switch's new checked state. Each of the three switch handlers
     * maps one switch onto one part of the card.
     */
    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.switch_icon)
    void onChangedIconSwitch(boolean isChecked) {
        evdezoCard.setUserIconVisible(isChecked);
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.switch_name)
    void onChangedNameSwitch(boolean isChecked) {
        evdezoCard.setUserNameVisible(isChecked);
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.switch_level)
    void onChangedLevelSwitch(boolean isChecked) {
        evdezoCard.setUserLevelVisible(isChecked);
    }

    /**
     * One handler for all four buttons. It saves the card image first, then branches on the view
     * id. Download reports save success or failure itself, while the three share targets give up
     * with a failure toast when the save failed.
     */
    @SuppressWarnings("unused")
    @OnClick({R.id.download_card, R.id.share_twitter, R.id.share_line, R.id.share_other})
    void onShareClicked(View v) {
        if (hasStoragePermission()) {
            // Must be enabled before saveCardImage reads getDrawingCache, and it is disabled again
            // on both exits below.
            evdezoCard.setDrawingCacheEnabled(true);
            // The path is the shared pictures folder plus EvdezoCard_, the 14-digit timestamp and
            // .png.
            String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() +
                    "/EvdezoCard_" + createTimestamp() + ".png";
            boolean result = false;
            try {
                saveCardImage(imagePath);
                result = true;
            } catch (Exception e) {
                // Any save exception is reported and becomes result false instead of leaving the
                // click handler.
                ErrorHandler.reportError(e);
            }
            // Example: a failed save after tapping share_line toasts failure and returns here,
            // while a failed save after download_card goes on to the switch, which shows the same
            // failure toast.
            if (!result && v.getId() != R.id.download_card) {
                Toast.makeText(this, R.string.evdezo_card_download_failed, Toast.LENGTH_SHORT).show();
                evdezoCard.setDrawingCacheEnabled(false);
                return;
            }

            switch (v.getId()) {
                case R.id.download_card:
                    AnalyticsTracker.getInstance().trackShare("save", "download");
                    if (result) {
                        Toast.makeText(this, R.string.evdezo_card_download_succeeded, Toast.LENGTH_SHORT).show();
                        // Registers the saved path with the media store so the file is listed as
                        // an image.
                        insertImageIntoMediaStore(imagePath);
                    } else {
                        Toast.makeText(this, R.string.evdezo_card_download_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.share_twitter:
                    // Uses the same index 0 as the installed-package check in shareToTwitter;
                    // share_line uses index 1 in both places.
                    AnalyticsTracker.getInstance().trackShare("twitter", ShareIntents.socialPackages[0]);
                    shareToTwitter(imagePath);
                    break;

                case R.id.share_line:
                    AnalyticsTracker.getInstance().trackShare("line", ShareIntents.socialPackages[1]);
                    shareToLine(imagePath);
                    break;

                // share_other lands here, and it is the only share path that sends no analytics
                // event.
                default:
                    shareToOtherApps(imagePath);
                    break;
            }
            evdezoCard.setDrawingCacheEnabled(false);
        } else {
            // The tapped view is remembered so the same tap can be repeated after the permission
            // answer.
            pendingShareView = v;
            android.support.v4.app.ActivityCompat.requestPermissions(this, StoragePermissions.readStoragePermissions, shareRequestCode);
        }
    }


    /**
     * Starts the image share intent only when the package at index 0 is installed and shows a
     * toast otherwise. The tag is an empty string when the achievement or its tag is missing.
     */
    public void shareToTwitter(String imagePath) {
        if (ShareIntents.isPackageInstalled(0, this)) {
            String tag = achievement != null && achievement.getTag() != null ? achievement.getTag().getName() : "";
            Intent intent = ShareIntents.createImageShareIntent(this, tag, imagePath);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.not_installed_twitter, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like shareToTwitter, but checks package index 1 and sends only the image, with no tag text.
     */
    private void shareToLine(String imagePath) {
        if (ShareIntents.isPackageInstalled(1, this)) {
            Intent intent = ShareIntents.createLineImageIntent(imagePath);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.not_installed_line, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always opens a chooser, with no installed-package check. The PNG is attached as a file Uri,
     * and the text is built from the same tag as the index 0 share.
     */
    private void shareToOtherApps(String imagePath) {
        String tag = achievement != null && achievement.getTag() != null ? achievement.getTag().getName() : "";
        ShareCompat.IntentBuilder.from(this)
                .setText(ShareIntents.getTwitterShareText(this, tag))
                .setType("image/png")
                .setStream(Uri.fromFile(new File(imagePath)))
                .startChooser();
    }

    /**
     * Checks only the first entry of StoragePermissions.readStoragePermissions.
     */
    private boolean hasStoragePermission() {
        return android.support.v4.content.PermissionChecker.checkSelfPermission(this, StoragePermissions.readStoragePermissions[0]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant replays the waiting tap through onShareClicked, which now passes the permission
        // check.
        if (StoragePermissions.allGranted(grantResults)) {
            switch (requestCode) {
                case shareRequestCode:
                    // A waiting share_other tap is not replayed, and this case falls through to
                    // the break in default.
                    if (pendingShareView != null && pendingShareView.getId() != R.id.share_other) {
                        onShareClicked(pendingShareView);
                    }
                default:
                    break;
            }
        } else {
            // Shown only when this check is false for the first requested permission, and not for
            // an interrupted request (empty arrays). A RuntimeException while showing the dialog
            // is ignored.
            if (permissions.length > 0 && !android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                try {
                    PermissionDialogFragment dialogFragment = PermissionDialogFragment.newInstance();
                    dialogFragment.showPermissionDialog(getSupportFragmentManager());
                } catch (RuntimeException e) {
                }
            }
        }
    }

    /**
     * Scales the drawing cache to a fixed 640 by 360, whatever the card's own aspect ratio, and
     * writes it as PNG, replacing any file at the path. The quality value 100 has no effect on
     * lossless PNG. Exceptions propagate to onShareClicked.
     */
    private void saveCardImage(String imagePath) throws Exception {
        Bitmap bitmap = evdezoCard.getDrawingCache(true);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, 640, 360, true);
        FileOutputStream out = new FileOutputStream(imagePath, false);
        resized.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Inserts a row of type image/png whose DATA column points at the saved file into the external
     * images table.
     */
    private Uri insertImageIntoMediaStore(String imagePath) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATA, imagePath);
        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The yyyyMMddHHmmss pattern gives 14 digits down to the second, so two saves within one
     * second share a file name and the second save replaces the first.
     */
    private String createTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
        return sdf.format(date);
    }


    @Override
    protected void onDestroy() {
        // After this the composite stays unsubscribed, and any subscription added to it later is
        // unsubscribed at once.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

}
