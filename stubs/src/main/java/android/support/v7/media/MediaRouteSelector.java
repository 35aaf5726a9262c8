// Stand-in for the unserved mediarouter-v7 library: the route filter given with a callback (only EMPTY is used).
package android.support.v7.media;

public final class MediaRouteSelector {
    public static final MediaRouteSelector EMPTY = new MediaRouteSelector();

    private MediaRouteSelector() {
    }
}
