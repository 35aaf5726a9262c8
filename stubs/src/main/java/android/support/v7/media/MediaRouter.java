// Stand-in for the unserved mediarouter-v7 library: hands on to the framework's android.media.MediaRouter (its routes are the system provider's).
package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    private static MediaRouter instance;
    private final Context context;
    private final android.media.MediaRouter router;
    private final ProviderInfo systemProvider = new ProviderInfo();
    private final Map<Callback, MediaRouteSelector> callbacks = new LinkedHashMap<>();
    private final android.media.MediaRouter.Callback frameworkCallback = new android.media.MediaRouter.SimpleCallback() {
        @Override public void onRouteAdded(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info) {
            providerChanged();
        }

        @Override public void onRouteRemoved(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info) {
            providerChanged();
        }

        @Override public void onRouteChanged(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info) {
            providerChanged();
        }

        @Override public void onRoutePresentationDisplayChanged(android.media.MediaRouter router, android.media.MediaRouter.RouteInfo info) {
            providerChanged();
        }
    };

    private MediaRouter(Context context) {
        this.context = context;
        router = (android.media.MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /**
     * Unlike the support library, which throws when called off the main thread, neither this nor
     * the other calls here check the calling thread; this one is synchronized instead.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null) instance = new MediaRouter(context.getApplicationContext());
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> routes = new ArrayList<>();
        for (int i = 0; i < router.getRouteCount(); i++) {
            routes.add(new RouteInfo(router.getRouteAt(i)));
        }
        return routes;
    }

    /**
     * The selector is stored but never filters routes or callbacks here, whereas the library uses
     * it to pick which routes a callback hears about and which discovery to request.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        if (callbacks.isEmpty()) {
            router.addCallback(android.media.MediaRouter.ROUTE_TYPE_LIVE_AUDIO | android.media.MediaRouter.ROUTE_TYPE_LIVE_VIDEO
                    | android.media.MediaRouter.ROUTE_TYPE_USER, frameworkCallback);
        }
        callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        if (callbacks.remove(callback) != null && callbacks.isEmpty()) {
            router.removeCallback(frameworkCallback);
        }
    }

    private void providerChanged() {
        for (Callback callback : new ArrayList<>(callbacks.keySet())) {
            callback.onProviderChanged(this, systemProvider);
        }
    }

    public static abstract class Callback {
        public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
        }
    }

    public static final class ProviderInfo {
        ProviderInfo() {
        }
    }

    public final class RouteInfo {
        private final android.media.MediaRouter.RouteInfo route;

        RouteInfo(android.media.MediaRouter.RouteInfo route) {
            this.route = route;
        }

        public String getName() {
            CharSequence name = route.getName(context);
            return name != null ? name.toString() : "";
        }

        public int getPlaybackType() {
            return route.getPlaybackType();
        }
    }
}
