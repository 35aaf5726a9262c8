// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): reads media data.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
