/*
 * Tracks app upgrades through a cached version code and version name in default shared
 * preferences, and decides whether a release note is due. checkVersionUpgrade compares the
 * installed values with the cached ones, sets the static releaseNotePending flag and refreshes the
 * cache. A screen can then check isReleaseNotePending and call showReleaseNote, which fetches the
 * note from the API and shows a dialog. The flag lives only in memory, so it starts false in each
 * new process.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.parse.ParseInstallation;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import me.evdezo.android.data.api.ApiClient;

import java.util.Arrays;
import java.util.List;

import me.evdezo.android.data.model.json.JsonReleaseNote;
import me.evdezo.android.data.model.json.ReleaseNoteResponse;

public class ReleaseNoteManager {

  /**
   * Set by checkVersionUpgrade and by a failed fetch; cleared only after a note with a non-empty
   * description has been shown.
   */
  private static boolean releaseNotePending = false;

  /**
   * Compare installed application version code with what is cached. If they differ,
   * the Parse installation's user id is cleared when the cached code is 81 or lower,
   * and the installed code is stored in the local cache. When the major or minor
   * version went up, a release note is marked as pending and the version name is cached.
   *
   * @param context context instance
   */
  public static void checkVersionUpgrade(Context context) {
    int cachedVersion = getCachedVersionCode(context);
    int currentVersion = getCurrentVersionCode(context);
    if (currentVersion != cachedVersion) {
      // A cached code of 0 means nothing was cached yet, so a first install also takes this
      // branch.
      if (cachedVersion <= 81) {
        clearParseUserId();
      }
      saveVersionCode(context);
    }
    // This check runs on every call, not only when the code changed. Because saveVersionName then
    // stores the current name, a later call on the same install finds no upgrade.
    if (isVersionUpgraded(context)) {
      releaseNotePending = true;
      saveVersionName(context);
    }
  }

  private static void clearParseUserId() {
    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
    installation.remove("user_id");
    installation.saveInBackground();
  }

  private static boolean isVersionUpgraded(Context context) {
    String cachedVersionName = getCachedVersionName(context);
    String currentVersionName = getCurrentVersionName(context);
    // Both names must begin with numeric major and minor parts, as the default "0.0.0" does. For
    // example, cached "1.4.2" and current "1.5.0" give 1<1 false and 4<5 true, so the result is
    // true; "1.4.2" to "1.4.3" gives false.
    List<String> cachedVersionParts = Arrays.asList(cachedVersionName.split("\\."));
    List<String> currentVersionParts = Arrays.asList(currentVersionName.split("\\."));
    int cachedVersionPart0 = Integer.valueOf(cachedVersionParts.get(0));
    int currentVersionPart0 = Integer.valueOf(currentVersionParts.get(0));
    return cachedVersionPart0 < currentVersionPart0
        || Integer.valueOf(cachedVersionParts.get(1)) < Integer.valueOf(currentVersionParts.get(1));
  }

  private static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Records both current values without touching the pending flag or the Parse installation.
   */
  public static void saveVersionInfo(Context context) {
    saveVersionCode(context);
    saveVersionName(context);
  }

  private static int getCachedVersionCode(Context _ctx) {
    SharedPreferences preferences = getPreferences(_ctx);
    return preferences.getInt("version_cache", 0);
  }

  private static int getCurrentVersionCode(Context ctx) {
    int code = 0;
    try {
      // If the package lookup fails, 0 is returned, and saveVersionCode treats 0 as "no value".
      code = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return code;
  }

  private static void saveVersionCode(Context _ctx) {
    int cache = getCurrentVersionCode(_ctx);
    // Skips the write when the code lookup failed, so a valid cached code is never replaced by 0.
    if (cache != 0) {
      getPreferences(_ctx).edit().putInt("version_cache", cache).apply();
    }
  }

  private static String getCurrentVersionName(Context ctx) {
    String name = "";
    try {
      name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return name;
  }

  public static void saveVersionName(Context context) {
    String name = getCurrentVersionName(context);
    // An empty name means the lookup failed; the previous cached name is kept.
    if (!name.isEmpty()) {
      getPreferences(context).edit().putString("version_name_cache", name).apply();
    }
  }

  private static String getCachedVersionName(Context context) {
    // With the "0.0.0" default, a first run counts as an upgrade for any installed name whose
    // major or minor part is above 0.
    return getPreferences(context).getString("version_name_cache", "0.0.0");
  }

  public static boolean isReleaseNotePending() {
    return releaseNotePending;
  }

  public static void showReleaseNote(final Context context, final FragmentManager fragmentManager) {

    // The request runs on the IO scheduler and its result is delivered on the main thread, where
    // the dialog is shown.
    ApiClient.getService(context)
        .getReleaseNotes()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber() {

          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
            // A failed request leaves the note pending, so a later call can try again.
            releaseNotePending = true;
          }

          @Override public void onNext(Object aVoid) {
            handleReleaseNote((ReleaseNoteResponse) aVoid);
          }

          private void handleReleaseNote(ReleaseNoteResponse response) {
            JsonReleaseNote releaseNote = response.getResources().getReleaseNote();
            // A null or empty description shows nothing and leaves the pending flag unchanged.
            if (!TextUtils.isEmpty(releaseNote.getDescription())) {
              AnalyticsTracker.getInstance().trackReleaseNotePopup();
              ReleaseNoteDialogFragment.newInstance(releaseNote)
                  .show(fragmentManager);
              releaseNotePending = false;
            }
          }
        });
  }
}
