// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): the framework crypto type.
package com.google.android.exoplayer.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    private FrameworkMediaCrypto() {
    }
}
