// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): a renderer; it reports its duration and takes messages (such as a surface).
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    public static final long UNKNOWN_TIME_US = -1;

    protected long getDurationUs() {
        return UNKNOWN_TIME_US;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
