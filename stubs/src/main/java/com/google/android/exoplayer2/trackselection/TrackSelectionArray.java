// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the selections per renderer (none are made).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public TrackSelectionArray(TrackSelection... trackSelections) {
    }
}
