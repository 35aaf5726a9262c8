/*
 * Turns a creation time and a reference time, both in epoch milliseconds, into a short
 * relative-time string taken from string resources.
 */
package me.evdezo.android.utils;

import android.content.Context;

import me.evdezo.android.R;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * 時間をユーザー向けのAgo表示に変更する
 */
public class TimeAgoFormatter {

    public static String formatTimeAgo(Context context, long createdAt, long now) {
        // created_at が30日以上前なら日付表示
        // ... 日前
        // .. 時間前
        // ...分前
        // ...秒前
        DateTime dateTimeNow = new DateTime(now);
        DateTime dateTimeCreatedAt = new DateTime(createdAt);
        // The duration is createdAt minus now. The branches below test it in order, and the first
        // match wins.
        Duration duration = new Duration(dateTimeNow, dateTimeCreatedAt);

        String displayDate;
        if (duration.getStandardDays() >= 30) {
            displayDate = dateTimeNow.toString("yyyy/MM/dd");
        } else if (duration.getStandardDays() > 0) {
            displayDate = context.getString(R.string.date_days_ago, duration.getStandardDays());
        } else if (duration.getStandardHours() > 0) {
            displayDate = context.getString(R.string.date_hours_ago, duration.getStandardHours());
        } else if (duration.getStandardMinutes() > 0) {
            displayDate = context.getString(
                    R.string.date_minutes_ago, duration.getStandardMinutes());
        } else if (duration.getStandardSeconds() < 0) {
            displayDate = context.getString(R.string.data_under_zero_ago);
        } else {
            // A difference under one second in either direction falls through to here with 0
            // seconds.
            displayDate = context.getString(
                    R.string.date_seconds_ago, duration.getStandardSeconds());
        }
        return displayDate;
    }
}
