// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the framework crypto type.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    private FrameworkMediaCrypto() {
    }
}
