/*
 * Tracks whether an external screen is attached and tells registered listeners when it connects or
 * disconnects. One lazily created instance watches media routes through a MediaRouter callback
 * and, on API 17 and above, watches displays through a DisplayManager listener; both paths fire
 * the same listener methods. A route counts as external when it has a non-local playback type or
 * its name contains "hdmi" or "hml". release undoes both registrations and clears the instance, so
 * the next getInstance builds a fresh detector.
 */
package me.evdezo.android.ui.wowow;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

public class ExternalDisplayDetector {

    /**
     * Set by getInstance and cleared by release; the static methods all read it, so release must
     * only follow a getInstance call.
     */
    private static ExternalDisplayDetector instance;

    /**
     * Assigned only on API 17 and above by observeDisplays, which is why release unregisters the
     * listener under the same version check.
     */
    private DisplayManager displayManager;

    private DisplayManager.DisplayListener displayListener;

    private MediaRouter mediaRouter;

    /**
     * Shared by the route callback, the display listener and addListener, which all notify every
     * entry in it.
     */
    private List<DisplayStateListener> listeners = new ArrayList<>();

    public interface DisplayStateListener {
        void onExternalDisplayConnected();
        void onExternalDisplayDisconnected();
    }

    /**
     * Runs on each provider change and reports the overall state rather than what changed, so
     * listeners can get repeated connected or disconnected calls.
     */
    private MediaRouter.Callback routerCallback = new MediaRouter.Callback() {

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
            super.onProviderChanged(router, provider);

            if (anyRouteIsExternal(router.getRoutes())) {
                for (DisplayStateListener listener : listeners) {
                    listener.onExternalDisplayConnected();
                }
            } else {
                // Iterate over a copy: listeners may remove themselves here.
                for (DisplayStateListener listener : new ArrayList<>(listeners)) {
                    listener.onExternalDisplayDisconnected();
                }
            }
        }
    };

    /**
     * Check is there any external display connected.
     *
     * @param context A context object.
     * @return True if any external display connected. Otherwise false.
     */
    public static boolean isExternalDisplayConnected(Context context) {
        // A first call here also registers the route callback and display listener of the new
        // singleton.
        ExternalDisplayDetector detector = ExternalDisplayDetector.getInstance(context);
        return detector.anyRouteIsExternal(detector.mediaRouter.getRoutes());
    }

    /**
     * Registration order matters: mediaRouter must exist before observeDisplays or any
     * notification reads routes.
     */
    private ExternalDisplayDetector(Context context) {
        mediaRouter = MediaRouter.getInstance(context);
        mediaRouter.addCallback(MediaRouteSelector.EMPTY, routerCallback);

        /*
            Detect Connected/Disconnected an external display.
            The methods below work only for some versions (>= API 17).
        */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        observeDisplays(context);
    }

    public static ExternalDisplayDetector getInstance(Context context) {
        if (instance == null) {
            instance = new ExternalDisplayDetector(context);
        }

        return instance;
    }

    /**
     * Static and acting on the shared instance, so it must run after getInstance; afterwards the
     * detector no longer receives route or display events.
     */
    public static void release() {
        instance.listeners = null;
        instance.mediaRouter.removeCallback(instance.routerCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            instance.displayManager.unregisterDisplayListener(instance.displayListener);
        }

        instance = null;
    }

    /**
     * After adding, all listeners are notified when an external route exists, not just the new
     * one; with A registered and B added while an HDMI route is present, both A and B get
     * onExternalDisplayConnected.
     */
    public void addListener(DisplayStateListener listener) {
        listeners.add(listener);

        if (anyRouteIsExternal(mediaRouter.getRoutes())) {
            for (DisplayStateListener arg : listeners) {
                arg.onExternalDisplayConnected();
            }
        }
    }

    public void removeListener(DisplayStateListener listener) {
        listeners.remove(listener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void observeDisplays(Context context) {
        displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) { /* Nothing to do here */ }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onDisplayRemoved(int displayId) {
                Display[] displays = displayManager.getDisplays();
                // The built-in screen is one display, so a phone with one HDMI monitor reports 2;
                // removing the monitor leaves 1 and triggers disconnected.
                if (displays.length < 2) {
                    // Iterate over a copy: listeners may remove themselves here.
                    for (DisplayStateListener listener : new ArrayList<>(listeners)) {
                        listener.onExternalDisplayDisconnected();
                    }
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onDisplayChanged(int displayId) {
                Display[] displays = displayManager.getDisplays();
                // With an external display attached there are at least 2 displays, so any change
                // to any display then reports connected.
                if (1 < displays.length) {
                    for (DisplayStateListener listener : listeners) {
                        listener.onExternalDisplayConnected();
                    }
                }
            }
        };
        displayManager.registerDisplayListener(displayListener, new Handler());

        // Call here manually once to set an initial state.
        displayListener.onDisplayChanged(0);
    }

    /**
     * An empty route list returns false, so no external display is reported.
     */
    private boolean anyRouteIsExternal(List<MediaRouter.RouteInfo> routes) {
        for (MediaRouter.RouteInfo route : routes) {
            if (isExternalRoute(route)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name matching is case-insensitive because the name is lower-cased first; a route called
     * "HDMI" with local playback type still counts as external.
     */
    private boolean isExternalRoute(MediaRouter.RouteInfo route) {
        return route.getPlaybackType() != 0
                || route.getName().toLowerCase().contains("hdmi")
                || route.getName().toLowerCase().contains("hml");
    }
}
