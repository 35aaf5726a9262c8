// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): a playback failure.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
