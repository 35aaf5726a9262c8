/*
 * Keeps four persistent counters in default shared preferences: likes, tag follows, topic opens
 * and user-log talks. Each getter returns 0 for a key never written. Each increment reads the
 * current value, adds 1 and writes it back with apply().
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TutorialCounters {

  public static int getLoveCount(Context context) {
    // The first read after install returns 0, so the first increment stores 1.
    return getPreferences(context).getInt("key_tutorial_util_love_count", 0);
  }

  public static void incrementLoveCount(Context context) {
    // Now + 1 count
    getPreferences(context).edit().putInt("key_tutorial_util_love_count",
        getLoveCount(context) + 1).apply();
  }

  public static int getFollowTagCount(Context context) {
    return getPreferences(context).getInt("key_tutorial_util_follow_tag_count", 0);
  }

  public static void incrementFollowTagCount(Context context) {
    // Now + 1 count
    getPreferences(context).edit().putInt("key_tutorial_util_follow_tag_count",
        getFollowTagCount(context) + 1).apply();
  }

  public static int getTopicOpenCount(Context context) {
    return getPreferences(context).getInt("key_tutorial_topic_open_count", 0);
  }

  public static void incrementTopicOpenCount(Context context) {
    // apply() updates the in-memory preference values at once, so a getter called right after sees
    // the new count before it reaches disk.
    getPreferences(context).edit().putInt("key_tutorial_topic_open_count",
        getTopicOpenCount(context) + 1).apply();
  }

  public static int getUserLogTalkCount(Context context) {
    return getPreferences(context).getInt("key_user_log_talk_count", 0);
  }

  public static void incrementUserLogTalkCount(Context context) {
    getPreferences(context).edit().putInt("key_user_log_talk_count",
        getUserLogTalkCount(context) + 1).apply();
  }

  private static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
