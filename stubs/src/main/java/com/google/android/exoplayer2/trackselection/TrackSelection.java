// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): a selection of tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
