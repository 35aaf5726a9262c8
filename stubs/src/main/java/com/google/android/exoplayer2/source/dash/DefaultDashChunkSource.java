// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): DASH chunk loading (no chunk is loaded).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }

    private DefaultDashChunkSource() {
    }
}
