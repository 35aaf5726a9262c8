/*
 * Keeps the login session for the whole process in a lazily created singleton tied to the
 * application Context. isLoggedIn looks only at the token, so setting ids or a user without a
 * token still reads as logged out. The user is held in a field, so it is lost when the process
 * ends and must be given again through setUser before resolveStartIntent can route past
 * MainActivity. clearSession undoes what each setter stored.
 */
package me.evdezo.android.data.model.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.ui.home.MainActivity;
import me.evdezo.android.ui.settings.AccountBannedActivity;
import me.evdezo.android.ui.setup.SetupProfileActivity;
import me.evdezo.android.ui.setup.WelcomeActivity;

/**
 * Process-wide session state: the token and password go through Hawk, ids live in the default
 * SharedPreferences, and the current user is held in memory only.
 */
public class SessionManager {

  private static SessionManager instance = null;


  /**
   * Only the first caller's Context is used, to take its application context; later calls ignore
   * the argument.
   */
  public static synchronized SessionManager getInstance(Context context) {
    if (instance == null) {
      instance = new SessionManager(context);
    }
    return instance;
  }

  private final Context appContext;
  private JsonUser user;

  private SessionManager(Context context) {
    // The application context is kept, not the one passed in, so the singleton does not hold an
    // Activity alive.
    appContext = context.getApplicationContext();
  }

  public boolean isLoggedIn() {
    String authToken = getAuthToken();
    // An empty token counts as logged out, just like a missing one.
    return authToken != null && authToken.length() > 0;
  }

  public String getAuthToken() {
    return (String) Hawk.get("auth_token");
  }

  public void setAuthToken(String authToken) {
    Hawk.put("auth_token", authToken);
  }

  public String getUserId() {
    return getPreferences(appContext).getString("user_id", null);
  }

  public void setUserId(String userId) {
    getPreferences(appContext).edit().putString("user_id", userId).apply();
  }


  public String getPassword() {
    return (String) Hawk.get("password");
  }

  public void setPassword(String password) {
    Hawk.put("password", password);
  }

  public int getAppUserId() {
    // Returns 0 when no app user id is stored, for example after clearSession.
    return getPreferences(appContext).getInt("app_user_id", 0);
  }

  public void setAppUserId(int appUserId) {
    getPreferences(appContext).edit().putInt("app_user_id", appUserId).apply();
  }

  private SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public JsonUser getUser() {
    return user;
  }

  public void setUser(JsonUser user) {
    this.user = user;
  }

  public void clearUser() {
    this.user = null;
  }

  /**
   * The in-memory user is dropped first. Then four keys are removed from preferences, each with
   * its own edit, and last the Hawk token and password are deleted, after which isLoggedIn returns
   * false.
   */
  public void clearSession() {
    clearUser();
    getPreferences(appContext).edit().remove("app_user_id").apply();
    getPreferences(appContext).edit().remove("user_id").apply();
    getPreferences(appContext).edit().remove("auth_token").apply();
    getPreferences(appContext).edit().remove("password").apply();
    Hawk.delete("auth_token");
    Hawk.delete("password");
  }

  /**
   * Returns null when no redirect is needed, which covers an alive user with a name and any status
   * the switch does not list. With no user loaded it routes to MainActivity. An alive user whose
   * name is null or empty goes to profile setup, deleted goes to WelcomeActivity, and banned goes
   * to AccountBannedActivity, whose intent does not carry the incoming one. A null status throws
   * NullPointerException in the string switch.
   */
  public Intent resolveStartIntent(Intent intent) {
    Intent newIntent = null;
    if (user == null) {
      newIntent = MainActivity.createIntent(appContext, intent);
    } else {
      switch (user.getStatus()) {
        case "alive":
          if (TextUtils.isEmpty(user.getName())) {
            newIntent = SetupProfileActivity.createIntent(appContext, intent);
          }
          break;
        case "deleted":
          newIntent = WelcomeActivity.createIntent(appContext, intent);
          break;
        case "banned":
          newIntent = AccountBannedActivity.newIntent(appContext);
          break;
      }
    }
    return newIntent;
  }
}
