/*
 * Stores three lists of blocked ids (comments, users and topics), each as a JSON array string
 * under its own key in the default shared preferences. Every change reads the whole list through
 * the matching getter, edits it in memory and writes the whole list back. Adding appends to the
 * end and allows duplicates. The removeLast methods drop the most recently appended id, so the
 * latest block can be undone one step at a time.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class BlockedIdStore {

    public static ArrayList<Integer> getBlockedCommentIds(Context context) {
        // A missing key yields null, and Gson turns a null string into null rather than a list.
        // The check below replaces that with a new empty list, so callers never receive null.
        String blockedList = getPreferences(context).getString("blocked_comment_ids", null);
        ArrayList<Integer> blockedCommentIds = new com.google.gson.Gson()
                .fromJson(blockedList, new com.google.gson.reflect.TypeToken<ArrayList<Integer>>() {}.getType());
        if (blockedCommentIds == null) {
            blockedCommentIds = new ArrayList<>();
        }
        return blockedCommentIds;
    }

    public static void addBlockedComment(Context context, int postId) {
        ArrayList<Integer> blockedCommentIds = getBlockedCommentIds(context);
        // The id is appended without a duplicate check, so blocking the same id twice stores it
        // twice, e.g. [5, 5].
        blockedCommentIds.add(postId);
        String json = new com.google.gson.Gson().toJson(blockedCommentIds);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getter called straight afterwards sees the new list.
        getPreferences(context).edit()
                .putString("blocked_comment_ids", json)
                .apply();
    }

    public static ArrayList<Integer> getBlockedUserIds(Context context) {
        String blockedList = getPreferences(context).getString("blocked_user_ids", null);
        ArrayList<Integer> blockedUserIds = new com.google.gson.Gson()
                .fromJson(blockedList, new com.google.gson.reflect.TypeToken<ArrayList<Integer>>() {}.getType());
        if (blockedUserIds == null) {
            blockedUserIds = new ArrayList<>();
        }
        return blockedUserIds;
    }

    public static void addBlockedUser(Context context, int userId) {
        ArrayList<Integer> blockedUserIds = getBlockedUserIds(context);
        blockedUserIds.add(userId);
        String json = new com.google.gson.Gson().toJson(blockedUserIds);
        getPreferences(context).edit()
                .putString("blocked_user_ids", json)
                .apply();
    }

    public static ArrayList<Integer> getBlockedTopicIds(Context context) {
        String blockedList = getPreferences(context).getString("blocked_topic_ids", null);
        ArrayList<Integer> blockedTopicIds = new com.google.gson.Gson()
                .fromJson(blockedList, new com.google.gson.reflect.TypeToken<ArrayList<Integer>>() {}.getType());
        if (blockedTopicIds == null) {
            blockedTopicIds = new ArrayList<>();
        }
        return blockedTopicIds;
    }

    public static void addBlockedTopic(Context context, int topicId) {
        ArrayList<Integer> blockedTopicBlockedIds = getBlockedTopicIds(context);
        blockedTopicBlockedIds.add(topicId);
        String json = new com.google.gson.Gson().toJson(blockedTopicBlockedIds);
        getPreferences(context).edit()
                .putString("blocked_topic_ids", json)
                .apply();
    }

    public static void removeLastBlockedComment(Context context) {
        ArrayList<Integer> blockedCommentIds = getBlockedCommentIds(context);
        if (blockedCommentIds.size() != 0) {
            // The int argument selects remove by index, not by value: for [4, 9, 7] this drops 7.
            blockedCommentIds.remove(blockedCommentIds.size() - 1);
        }
        // This write runs even when the list was empty, storing "[]" under the key.
        String json = new com.google.gson.Gson().toJson(blockedCommentIds);
        getPreferences(context).edit()
                .putString("blocked_comment_ids", json)
                .apply();
    }

    public static void removeLastBlockedUser(Context context) {
        ArrayList<Integer> blockedUserIds = getBlockedUserIds(context);
        if (blockedUserIds.size() != 0) {
            blockedUserIds.remove(blockedUserIds.size() - 1);
        }
        String json = new com.google.gson.Gson().toJson(blockedUserIds);
        getPreferences(context).edit()
                .putString("blocked_user_ids", json)
                .apply();
    }

    public static void removeLastBlockedTopic(Context context) {
        ArrayList<Integer> blockedTopicBlockedIds = getBlockedTopicIds(context);
        if (blockedTopicBlockedIds.size() != 0) {
            blockedTopicBlockedIds.remove(blockedTopicBlockedIds.size() - 1);
        }
        String json = new com.google.gson.Gson().toJson(blockedTopicBlockedIds);
        getPreferences(context).edit()
                .putString("blocked_topic_ids", json)
                .apply();
    }

    /**
     * Each call fetches the default preferences for the context, so all three lists share the file
     * that AchievementManager also uses.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
