// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): estimates bandwidth (no data is transferred).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
