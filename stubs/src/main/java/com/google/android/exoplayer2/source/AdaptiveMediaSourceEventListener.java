// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): listens to load events of adaptive sources (none come, as no chunk is loaded).
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
