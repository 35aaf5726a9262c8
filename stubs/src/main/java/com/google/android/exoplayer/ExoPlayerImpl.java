// Stand-in for ExoPlayer r1 (not served here): a player that decodes nothing but keeps real state; the position runs with the clock while ready and playing, up to the renderers' duration.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override public void run() {
            setState(STATE_ENDED);
        }
    };
    private final int rendererCount;
    private int generation;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long positionRealtimeMs;

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
    }

    @Override
    public Looper getPlaybackLooper() {
        return handler.getLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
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
        long durationUs = 0;
        for (TrackRenderer renderer : renderers) {
            long rendererDurationUs = renderer == null ? 0 : renderer.getDurationUs();
            durationUs = rendererDurationUs == TrackRenderer.UNKNOWN_TIME_US || durationUs == TrackRenderer.UNKNOWN_TIME_US
                    ? TrackRenderer.UNKNOWN_TIME_US : Math.max(durationUs, rendererDurationUs);
        }
        durationMs = durationUs == TrackRenderer.UNKNOWN_TIME_US ? UNKNOWN_TIME : durationUs / 1000;
        generation++;
        setStateLater(STATE_PREPARING);
        setStateLater(STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
        handler.post(new Runnable() {
            @Override public void run() {
                for (Listener listener : listeners) listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        positionRealtimeMs = SystemClock.elapsedRealtime();
        handler.removeCallbacks(endOfMedia);
        if (playbackState == STATE_READY || playbackState == STATE_ENDED || playbackState == STATE_BUFFERING) {
            setStateLater(STATE_BUFFERING);
            setStateLater(STATE_READY);
        }
    }

    @Override
    public void stop() {
        generation++;
        positionMs = getCurrentPosition();
        handler.removeCallbacks(endOfMedia);
        setStateLater(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        playbackState = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        handler.post(new Runnable() {
            @Override public void run() {
                blockingSendMessage(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) listener.onPlayerError(e);
        }
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    @Override
    public long getBufferedPosition() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED ? durationMs : getCurrentPosition();
    }

    @Override
    public int getBufferedPercentage() {
        long bufferedPosition = getBufferedPosition();
        long duration = getDuration();
        return bufferedPosition == UNKNOWN_TIME || duration == UNKNOWN_TIME ? 0
                : (int) (duration == 0 ? 100 : (bufferedPosition * 100) / duration);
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
        if (state == STATE_ENDED) positionMs = durationMs;
        if (playbackState == state) return;
        playbackState = state;
        scheduleEnd();
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (playbackState == STATE_READY && playWhenReady && durationMs != UNKNOWN_TIME) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
    }
}
