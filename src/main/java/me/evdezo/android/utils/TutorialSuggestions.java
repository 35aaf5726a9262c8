/*
 * Shows each tutorial dialog at most once, controlled by boolean flags in default shared
 * preferences, and logs a matching analytics event. Every method checks its flag and sets it
 * before showing the dialog and tracking the popup. Two methods share the "heart_topic_suggestion"
 * flag, so whichever shows the "heart_tag" dialog first blocks the other. The completion dialog
 * can appear only after both "heart_suggestion" and "heart_topic_suggestion" are set.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

public class TutorialSuggestions {

  public static void showHeartSuggestion(Context context, FragmentManager fragmentManager) {
    SharedPreferences preferences = getPreferences(context);
    if (!preferences.getBoolean("heart_suggestion", false)) {
      // The flag is written before the dialog is shown, so the dialog counts as done even if
      // showing it does not complete.
      preferences.edit().putBoolean("heart_suggestion", true).apply();
      TutorialDialogFragment.newInstance("open_topic").showTutorial(fragmentManager);
      AnalyticsTracker.getInstance().trackOpenTopicPopup();
    }
  }

  public static void showCommentPostSuggestion(Context context, FragmentManager fragmentManager, int topicId) {
    SharedPreferences preferences = getPreferences(context);
    boolean hasAlreadySuggested = preferences.getBoolean("tutorial_comment_post_suggestion", false);
    // Only topic ids of 1 or less qualify: id 1 shows the dialog, while id 2 never does.
    if (topicId <= 1 && !hasAlreadySuggested) {
      preferences.edit().putBoolean("tutorial_comment_post_suggestion", true).apply();
      TutorialDialogFragment.newInstance("post_comment").showTutorial(fragmentManager);
      AnalyticsTracker.getInstance().trackPostCommentPopup();
    }
  }

  public static void showHeartTopicSuggestion(Context context, FragmentManager fragmentManager) {
    SharedPreferences preferences = getPreferences(context);
    if (!preferences.getBoolean("heart_topic_suggestion", false)) {
      preferences.edit().putBoolean("heart_topic_suggestion", true).apply();
      TutorialDialogFragment.newInstance("heart_tag").showTutorial(fragmentManager);
      AnalyticsTracker.getInstance().trackAfterPostComment();
    }
  }

  public static void showRepeatedHeartSuggestion(Context context, FragmentManager fragmentManager,
      int count) {
    SharedPreferences preferences = getPreferences(context);
    if (!preferences.getBoolean("heart_topic_suggestion", false)) {
      // The count must reach 3. A call with 2 leaves the flag unset, so a later call with 3 can
      // still show the dialog.
      if (count >= 3) {
        preferences.edit().putBoolean("heart_topic_suggestion", true).apply();
        TutorialDialogFragment.newInstance("heart_tag").showTutorial(fragmentManager);
        AnalyticsTracker.getInstance().trackAfterFollowSomeTopics();
      }
    }
  }

  public static void showCompleteSuggestion(Context context, FragmentManager fragmentManager, int count) {
    SharedPreferences preferences = getPreferences(context);
    boolean hasCompletedOpenTagTutorial = isHeartTutorialDone(context);
    boolean isTutorialDone = preferences.getBoolean("tutorial_complete_suggestion", false);
    if (hasCompletedOpenTagTutorial && !isTutorialDone) {
      // Besides both earlier tutorials, this needs a count of at least 1; a count of 0 leaves the
      // dialog pending.
      if (count >= 1) {
        preferences.edit().putBoolean("tutorial_complete_suggestion", true).apply();
        TutorialDialogFragment.newInstance("complete").showTutorial(fragmentManager);
        AnalyticsTracker.getInstance().trackFinishedTutorialPopup();
      }
    }
  }

  private static boolean isHeartTutorialDone(Context context) {
    SharedPreferences preferences = getPreferences(context);
    return preferences.getBoolean("heart_suggestion", false)
        && preferences.getBoolean("heart_topic_suggestion", false);
  }

  private static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
