// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): picks the decoders.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
