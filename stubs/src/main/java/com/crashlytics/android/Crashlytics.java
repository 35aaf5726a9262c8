// Stand-in for the unserved Crashlytics library: reported exceptions go to the device log, not to a server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "CrashlyticsCore";

    public static void logException(Throwable throwable) {
        if (!Fabric.isInitialized()) {
            Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.logException");
        } else if (throwable == null) {
            Log.w(TAG, "Crashlytics is ignoring a request to log a null exception.");
        } else {
            Log.e(TAG, "Logged exception", throwable);
        }
    }
}
