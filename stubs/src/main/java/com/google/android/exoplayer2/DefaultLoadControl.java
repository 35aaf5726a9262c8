// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the default buffering control.
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
