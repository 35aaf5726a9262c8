// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): the DRM scheme is not supported.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
}
