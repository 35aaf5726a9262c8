/*
 * Sets up the app's libraries when the process starts, then counts started activities and tracks
 * whether one is resumed through lifecycle callbacks it registers on itself. The static
 * isForeground and isResumed read that shared state from anywhere in the app. Low-memory events
 * are forwarded to the analytics tracker.
 */
package me.evdezo.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.hawk.Hawk;
import com.parse.Parse;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import jp.melrovio.logica.analytics.LogicaTracker;
import me.evdezo.android.data.api.ServerSetting;
import me.evdezo.android.data.model.entity.TopicReadDataMigration;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ads.AdManager;

/**
 * Starts the libraries and singletons, and keeps whether an activity of the app is started and resumed.
 */
public class EvdezoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so a value above zero
     * means at least one activity is started.
     */
    private static int startedActivities;
    /**
     * Set on resume and cleared on pause; when one activity replaces another, the old one pauses
     * before the new one resumes, so the flag ends true.
     */
    private static boolean resumed;

    public static boolean isForeground() {
        return startedActivities > 0;
    }

    public static boolean isResumed() {
        return resumed;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this object so the lifecycle callbacks below receive the events of every
        // activity in the app.
        registerActivityLifecycleCallbacks(this);
        Fabric.with(this, new Crashlytics());
        Hawk.init(this).build();
        // Realm.init has to run before setDefaultConfiguration; schema version 1 with
        // TopicReadDataMigration lets stores written with an older schema be migrated when opened.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new TopicReadDataMigration())
                .build());
        Fresco.initialize(this);
        // The server URL goes through ServerSetting.url, so the evdezo.server property can
        // redirect Parse traffic like the other clients.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(ServerSetting.url("https://parse.example/parse/"))
                .build());
        AnalyticsTracker.getInstance().initialize(this);
        AdManager.getInstance().init(this);
        LogicaTracker.collectLifecycleData(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Records each low-memory callback with the analytics tracker after the framework's own
        // handling.
        AnalyticsTracker.getInstance().trackLowMemory();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
