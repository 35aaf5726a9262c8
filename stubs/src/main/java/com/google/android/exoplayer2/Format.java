// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the format of a track (none is read).
package com.google.android.exoplayer2;

public final class Format {
    private Format() {
    }
}
