// Stand-in for the unserved Firebase analytics library: keeps the last events in memory and logs them; sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static final int KEPT_EVENTS = 100;
    private static FirebaseAnalytics instance;
    private final Deque<Bundle> events = new ArrayDeque<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle event = new Bundle();
        event.putString("name", name);
        event.putString("user_id", userId);
        event.putBundle("params", params == null ? new Bundle() : new Bundle(params));
        if (events.size() == KEPT_EVENTS) events.removeFirst();
        events.addLast(event);
        Log.v(TAG, "Logging event: " + name + ", " + params);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.v(TAG, "Setting user id: " + id);
    }
}
