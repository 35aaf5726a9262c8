// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): a crypto object for decoders.
package com.google.android.exoplayer.drm;

public interface ExoMediaCrypto {
}
