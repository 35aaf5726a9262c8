// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): the player interface, its factory, states and listener.
package com.google.android.exoplayer;

import android.os.Looper;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    long UNKNOWN_TIME = -1;

    final class Factory {
        private Factory() {
        }

        /**
         * Both buffer lengths are ignored in this stub, whereas ExoPlayer r1 uses them to decide
         * when playback may start or resume.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    Looper getPlaybackLooper();

    void addListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();
}
