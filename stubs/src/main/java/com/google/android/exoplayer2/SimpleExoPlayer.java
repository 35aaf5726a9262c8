// Stand-in for ExoPlayer r2.3.1 (not served here): a player that decodes nothing but keeps real state; the position runs with the clock while ready and playing, up to the source's duration.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override public void run() {
            setState(STATE_ENDED);
        }
    };
    private MediaSource mediaSource;
    private int sourceGeneration;
    private boolean timelineKnown;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private long positionRealtimeMs;

    /**
     * All arguments are ignored and no renderers are built, whereas ExoPlayer builds its renderers
     * from them.
     */
    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releaseSource();
        if (resetPosition) positionMs = 0;
        if (resetState) durationMs = C.TIME_UNSET;
        this.mediaSource = mediaSource;
        final int generation = sourceGeneration;
        setStateLater(STATE_BUFFERING);
        // The source is prepared on the caller's thread here, whereas ExoPlayer prepares it on its
        // internal playback thread.
        mediaSource.prepareSource(this, true, new MediaSource.Listener() {
            @Override public void onSourceInfoRefreshed(final Timeline timeline, final Object manifest) {
                post(new Runnable() {
                    @Override public void run() {
                        if (generation != sourceGeneration) return;
                        timelineKnown = true;
                        durationMs = timeline.durationUs == C.TIME_UNSET ? C.TIME_UNSET : timeline.durationUs / 1000;
                        if (durationMs != C.TIME_UNSET) positionMs = Math.min(positionMs, durationMs);
                        for (EventListener listener : listeners) listener.onTimelineChanged(timeline, manifest);
                        for (EventListener listener : listeners) {
                            // Tracks are always reported as empty here, whereas ExoPlayer reports
                            // the track groups that the source exposes.
                            listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                        }
                        // Ready as soon as the timeline arrives, whereas ExoPlayer reports ready
                        // only once enough media is buffered.
                        setState(STATE_READY);
                    }
                });
            }

            @Override public void onSourceInfoRefreshError(final IOException error) {
                post(new Runnable() {
                    @Override public void run() {
                        if (generation != sourceGeneration) return;
                        releaseSource();
                        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
                        for (EventListener listener : listeners) listener.onPlayerError(exception);
                        setState(STATE_IDLE);
                    }
                });
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        // Only window 0 exists here, whereas ExoPlayer accepts any window of the timeline.
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException("windowIndex: " + windowIndex);
        }
        this.positionMs = durationMs == C.TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        positionRealtimeMs = SystemClock.elapsedRealtime();
        handler.removeCallbacks(endOfMedia);
        final boolean rebuffer = timelineKnown && mediaSource != null;
        if (rebuffer) setStateLater(STATE_BUFFERING);
        post(new Runnable() {
            @Override public void run() {
                for (EventListener listener : listeners) listener.onPositionDiscontinuity();
            }
        });
        if (rebuffer) setStateLater(STATE_READY);
    }

    public void stop() {
        releaseSource();
        positionMs = getCurrentPosition();
        setStateLater(STATE_IDLE);
    }

    public void release() {
        releaseSource();
        positionMs = getCurrentPosition();
        playbackState = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /**
     * The surface is ignored, so nothing is drawn, whereas ExoPlayer hands it to its video
     * renderer.
     */
    public void setVideoSurface(Surface surface) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    private void releaseSource() {
        sourceGeneration++;
        timelineKnown = false;
        handler.removeCallbacks(endOfMedia);
        if (mediaSource != null) mediaSource.releaseSource();
        mediaSource = null;
    }

    private void setStateLater(final int state) {
        final int generation = sourceGeneration;
        post(new Runnable() {
            @Override public void run() {
                if (generation == sourceGeneration) setState(state);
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
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            // The end comes on a timer set from the duration, whereas ExoPlayer ends when its
            // renderers have played all the media.
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
