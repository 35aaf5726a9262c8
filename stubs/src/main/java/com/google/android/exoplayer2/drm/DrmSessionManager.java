// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): manages DRM sessions for the renderers.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
