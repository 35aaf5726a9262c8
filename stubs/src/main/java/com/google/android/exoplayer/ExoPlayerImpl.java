// Stand-in for ExoPlayer r1 (not served here): a player that decodes nothing but keeps real state; the position runs with the clock while ready and playing (no renderer knows a duration, as nothing is read).
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int rendererCount;
    private int generation;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long positionRealtimeMs;

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public Looper getPlaybackLooper() {
        // Gives the looper of the thread that built the player, or the main one, whereas ExoPlayer
        // r1 returns the looper of its own internal playback thread.
        return handler.getLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        if (renderers.length != rendererCount) {
            throw new IllegalStateException("Expected " + rendererCount + " renderers, got " + renderers.length);
        }
        generation++;
        setStateLater(STATE_PREPARING);
        // Goes from preparing to ready without buffering any data, whereas ExoPlayer r1 reaches
        // ready only once its renderers hold enough media.
        setStateLater(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_READY || playbackState == STATE_BUFFERING) {
            setStateLater(STATE_BUFFERING);
            setStateLater(STATE_READY);
        }
    }

    @Override
    public void stop() {
        generation++;
        positionMs = getCurrentPosition();
        setStateLater(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        playbackState = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // The target is called at once on the caller's thread here, whereas ExoPlayer r1 delivers
        // messages on its playback thread.
        target.handleMessage(messageType, message);
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        target.handleMessage(messageType, message);
    }

    @Override
    public long getDuration() {
        return UNKNOWN_TIME;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        }
        return position;
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    private void setStateLater(final int state) {
        final int expected = generation;
        handler.post(new Runnable() {
            @Override public void run() {
                if (expected == generation) setState(state);
            }
        });
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == state) return;
        playbackState = state;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }
}
