/*
 * Keeps the user's highest achievement level and current label and tag in the app's default shared
 * preferences, and opens the point dialog when a level changes. unlockAchievement stores the new
 * level before it shows the dialog, so a later isHigherLevel call for that same level returns
 * false. showPointReward changes no stored state. Values not yet stored come back as an empty
 * string.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import me.evdezo.android.data.model.json.JsonAchievement;
import me.evdezo.android.data.model.json.JsonLovePoint;
import me.evdezo.android.data.model.json.JsonUser;
import me.evdezo.android.ui.profile.EvdezoPointDialog;

public class AchievementManager {

    /**
     * The steps run in this order: first the level is saved, then the level-up event is tracked,
     * then the dialog opens in the given fragment manager.
     */
    public static void unlockAchievement(Context context, JsonAchievement current,
                              JsonAchievement old, JsonUser oldUser, JsonLovePoint lovePoint,
                                         FragmentManager fragmentManager) {
        saveMaxLevel(context, current);
        AnalyticsTracker.getInstance()
                        .trackAchievementShowLevelUp(current.getLevel(), current.getPoint());
        EvdezoPointDialog.newInstance(2,
                oldUser, current, old, lovePoint).showIn(fragmentManager);
    }

    public static void showPointReward(JsonAchievement current, JsonAchievement old,
                                       JsonUser oldUser, JsonLovePoint lovePoint, FragmentManager fragmentManager) {
        AnalyticsTracker.getInstance().trackAchievementCheckLevel(current.getLevel(), current.getPoint());
        // This differs from unlockAchievement only in the analytics event and the first argument
        // to newInstance, and it saves no level.
        EvdezoPointDialog.newInstance(1,
                oldUser, current, old, lovePoint).showIn(fragmentManager);
    }

    public static boolean isHigherLevel(Context context, JsonAchievement next) {
        int maxPastLevel = getMaxLevel(context);
        // For example, a stored 3 and a next level of 4 give true. With nothing stored, the
        // default is 1, so a level-1 achievement is never higher.
        return maxPastLevel < next.getLevel();
    }

    private static void saveMaxLevel(Context context, JsonAchievement achievement) {
        // Overwrites the stored level without comparing, so passing a lower level here lowers the
        // stored maximum.
        getPreferences(context).edit().putInt("max_level", achievement.getLevel()).apply();
    }

    private static int getMaxLevel(Context context) {
        return getPreferences(context).getInt("max_level", 1);
    }

    public static void saveCurrentAchievement(Context context, JsonAchievement current) {
        getPreferences(context).edit().putString("current_label", current.getLabel()).apply();
        // The tag is written only when present, so an achievement without a tag keeps the tag name
        // stored before it.
        if (current.getTag() != null) {
            getPreferences(context).edit().putString("current_tag", current.getTag().getName()).apply();
        }
    }

    public static String getCurrentLabel(Context context) {
        return getPreferences(context).getString("current_label", "");
    }

    public static String getCurrentTag(Context context) {
        return getPreferences(context).getString("current_tag", "");
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
