// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): the DRM session manager (no session opens, as no encrypted sample is read).
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class StreamingDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    public interface EventListener {
    }

    private StreamingDrmSessionManager() {
    }

    public static StreamingDrmSessionManager<FrameworkMediaCrypto> newWidevineInstance(Looper playbackLooper,
            MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            EventListener eventListener) throws UnsupportedDrmException {
        return new StreamingDrmSessionManager<>();
    }

    public static StreamingDrmSessionManager<FrameworkMediaCrypto> newPlayReadyInstance(Looper playbackLooper,
            MediaDrmCallback callback, String customData, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        return new StreamingDrmSessionManager<>();
    }
}
