// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): a crypto object for decoders.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
