/*
 * Stores and reads five small values in the app's default shared preferences: a search-topics
 * string, two ints and two referrer strings. Each setter writes one key with apply(), which queues
 * the disk write. Each getter reads the same key back. If nothing was stored yet, a string getter
 * returns the empty string and an int getter returns 0.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

  public static void setSearchTopics(final Context context, String topic_id) {
    getPreferences(context).edit().putString("search_topics", topic_id).apply();
  }

  public static void setOpenTag(final Context context, int topicId) {
    getPreferences(context).edit().putInt("open_tag", topicId).apply();
  }

  public static void setOpenTopic(final Context context, int postId) {
    getPreferences(context).edit().putInt("open_topic", postId).apply();
  }

  public static void setReferrerMedia(final Context context, String mediaId) {
    getPreferences(context).edit().putString("referrer_media", mediaId).apply();
  }

  public static void setReferrerSns(final Context context, String snsId) {
    getPreferences(context).edit().putString("referrer_sns", snsId).apply();
  }

  public static String getSearchTopics(final Context context) {
    return getPreferences(context).getString("search_topics", "");
  }

  /**
   * Returns 0 when the key was never written, so a caller cannot tell "unset" from a stored 0.
   */
  public static int getOpenTag(final Context context) {
    return getPreferences(context).getInt("open_tag", 0);
  }

  public static int getOpenTopic(final Context context) {
    return getPreferences(context).getInt("open_topic", 0);
  }

  public static String getReferrerMedia(final Context context) {
    return getPreferences(context).getString("referrer_media", "");
  }

  public static String getReferrerSns(final Context context) {
    return getPreferences(context).getString("referrer_sns", "");
  }

  /**
   * Every accessor looks up the default preferences on each call; the context only serves to reach
   * that shared store.
   */
  private static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
