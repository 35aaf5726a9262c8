// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the one window of a prepared source and its duration.
package com.google.android.exoplayer2;

public class Timeline {
    final long durationUs;

    public Timeline(long durationUs) {
        this.durationUs = durationUs;
    }
}
