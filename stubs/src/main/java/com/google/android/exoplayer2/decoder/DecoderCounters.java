// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): decoder statistics (nothing is decoded).
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
    private DecoderCounters() {
    }
}
