// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): a source of media samples.
package com.google.android.exoplayer;

public interface SampleSource {
}
