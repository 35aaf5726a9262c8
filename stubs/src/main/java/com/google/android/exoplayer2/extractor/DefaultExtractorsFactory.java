// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the default container extractors.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
