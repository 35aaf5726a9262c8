/*
 * Persists a list of recently watched tags as one JSON string in default shared preferences,
 * converting with Gson in both directions.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.evdezo.android.data.model.IdName;

public class WatchedTags {

  public static ArrayList<IdName> getWatchedTags(Context context) {
    String json = getPreferences(context).getString("watched_tags", null);
    Type type = new TypeToken<ArrayList<IdName>>() {}.getType();
    ArrayList<IdName> watchedTags = new Gson().fromJson(json, type);
    // Gson returns null for a missing (null) string, so the first call gives an empty list.
    return watchedTags == null ? new ArrayList<IdName>() : watchedTags;
  }

  public static void addWatchedTag(Context context, IdName tag) {
    ArrayList<IdName> watchedTags = getWatchedTags(context);
    // Keeps at most 20 tags, newest first
    if (watchedTags.size() >= 20) {
      // With 20 tags stored, index 19 is dropped and the new tag goes to index 0, so the size
      // stays 20. A tag already in the list is added again rather than moved.
      watchedTags.remove(19);
    }
    watchedTags.add(0, tag);
    String json = new Gson().toJson(watchedTags);
    getPreferences(context).edit().putString("watched_tags", json).apply();
  }

  private static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }
}
