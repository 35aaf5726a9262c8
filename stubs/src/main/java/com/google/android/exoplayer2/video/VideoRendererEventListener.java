// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): listens to video renderer events (none come, as nothing is decoded).
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
