// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): a region of data to load (nothing is loaded).
package com.google.android.exoplayer2.upstream;

public final class DataSpec {
    private DataSpec() {
    }
}
