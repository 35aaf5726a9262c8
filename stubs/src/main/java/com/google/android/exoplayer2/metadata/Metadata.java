// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): timed metadata (none is read).
package com.google.android.exoplayer2.metadata;

public final class Metadata {
    private Metadata() {
    }
}
