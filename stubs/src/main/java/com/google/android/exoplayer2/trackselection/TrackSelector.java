// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): selects the tracks the renderers play.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
