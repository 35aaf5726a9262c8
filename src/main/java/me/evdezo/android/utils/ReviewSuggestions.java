/*
 * Decides whether to show a review-request dialog. It uses launch counts from the caller, the
 * session user's like count and a "has suggested" flag in default shared preferences.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonUser;

public class ReviewSuggestions {

  public static void showReviewSuggestion(Context context, FragmentManager fragmentManager,
      int launchedAppCount, int launchedOwnAppCount) {

    SharedPreferences preferences = getPreferences(context);

    JsonUser user = SessionManager.getInstance(context).getUser();

    // Both launch counts must be at least 2 and a logged-in user needs at least 10 likes. The flag
    // is written before the dialog is shown, so the dialog appears at most once while that
    // preference is kept.
    if (launchedAppCount >= 2 && !preferences.getBoolean("key_review_has_suggested", false)) {
      if (launchedOwnAppCount >= 2 &&
          user != null &&
          user.getAllLikedCount() >= 10) {
        preferences.edit().putBoolean("key_review_has_suggested", true).apply();
        ReviewSuggestionDialogFragment fragment = ReviewSuggestionDialogFragment.newInstance();
        fragment.show(fragmentManager);
      }
    }
  }

  public static void markReviewSent(Context context) {
    getPreferences(context).edit().putBoolean("key_review_has_sent", true).apply();
  }

  private static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
