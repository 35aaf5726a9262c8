/*
 * Keeps received push notifications as one JSON array in the default SharedPreferences under
 * "notification_texts", along with a "has_badge" flag. Saving reads the whole list, appends to it
 * and writes it back. Clearing removes the list and turns the badge off. The class also builds a
 * long-duration Snackbar with the app's action color.
 */
package me.evdezo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;

import java.util.ArrayList;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.firebase.PushData;

public class NotificationStore {

    public static ArrayList<PushData> loadPushDataList(Context context) {

        String notificationTextListJson = getPreferences(context).getString("notification_texts", null);
        // Gson returns null for a null string, so an empty store yields a new empty list rather
        // than null.
        ArrayList<PushData> dataList = new com.google.gson.Gson().fromJson(notificationTextListJson, new com.google.gson.reflect.TypeToken<ArrayList<PushData>>() {}.getType());
        if (dataList == null)
            dataList = new ArrayList<>();
        return dataList;
    }

    public static void savePushData(Context context, PushData pushData) {

        // Read-modify-write of the whole list with asynchronous apply; nothing removes duplicates,
        // so saving the same push twice stores it twice.
        ArrayList<PushData> dataList = loadPushDataList(context);
        dataList.add(pushData);
        String notificationTextListJson = new com.google.gson.Gson().toJson(dataList);
        getPreferences(context).edit().putString("notification_texts", notificationTextListJson).apply();
    }

    public static void clearPushData(Context context) {

        getPreferences(context).edit().remove("notification_texts").apply();
        // Clearing the stored pushes also hides the badge, so hasBadge then returns false.
        setBadgeVisible(context, false);
    }

    private static SharedPreferences getPreferences(Context context) {

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Snackbar makeSnackbar(View v, CharSequence text) {

        Snackbar snackbar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(android.support.v4.content.ContextCompat.getColor(v.getContext(), R.color.snackbar_button_text_color));
        return snackbar;
    }

    public static void setBadgeVisible(Context context, boolean visible) {

        getPreferences(context).edit().putBoolean("has_badge", visible).apply();
    }

    public static boolean hasBadge(Context context) {

        // Defaults to false when the flag has never been written.
        return getPreferences(context).getBoolean("has_badge", false);
    }
}
