// Stand-in for the unserved Firebase analytics library: logs the events and the user id; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.v(TAG, "Logging event: " + name + ", " + params);
    }

    public void setUserId(String id) {
        Log.v(TAG, "Setting user id: " + id);
    }
}
