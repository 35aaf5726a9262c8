// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): controls buffering.
package com.google.android.exoplayer2;

public interface LoadControl {
}
