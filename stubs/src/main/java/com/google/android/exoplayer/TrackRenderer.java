// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): a renderer; it takes messages (such as a surface) and acts on none.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
