// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): manages DRM sessions for the renderers.
package com.google.android.exoplayer.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
