/*
 * Shows a network-error dialog for unknown-host failures, then passes every throwable to
 * reportError. reportError records HTTP status codes in analytics and logs each throwable to
 * Crashlytics.
 */
package me.evdezo.android.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.net.UnknownHostException;

import me.evdezo.android.R;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorHandler {

    public static void handleError(Context context, Throwable throwable) {
        if (throwable instanceof UnknownHostException) {
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setMessage(R.string.net_work_error_dialog_message)
                    .setPositiveButton(R.string.edit_profile_dialog_cancel, null)
                    .show();
        }
        reportError(throwable);
    }

    public static void reportError(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            AnalyticsTracker.getInstance().trackApiError(httpException.code());
        }
        Crashlytics.logException(throwable);
    }

}
