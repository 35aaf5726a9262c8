// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the DRM session manager (no session opens, as no encrypted sample is read).
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    public interface EventListener {
    }

    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
    }
}
