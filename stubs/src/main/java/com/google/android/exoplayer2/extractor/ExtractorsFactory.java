// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): makes container extractors.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
