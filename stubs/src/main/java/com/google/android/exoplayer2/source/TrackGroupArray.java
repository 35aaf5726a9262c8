// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the track groups of a source (none are exposed).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    private TrackGroupArray() {
    }
}
