// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the DRM scheme is not supported.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
}
