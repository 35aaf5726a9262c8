// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the metadata renderer; its output gets nothing, as nothing is decoded.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {
    public interface Output {
    }

    private MetadataRenderer() {
    }
}
