/*
 * Drives an ExoPlayer 1 instance. prepare() asks the RendererBuilder for renderers; they come back
 * through onRenderers() or onRenderersError(), and the player is then prepared with them. The
 * surface and mute flag live in fields, so they can be set before any renderers exist and are
 * replayed onto each new set. One set holds every kind of listener, and each dispatch filters it
 * by interface. State is reported only when the combined build-and-player state differs from the
 * last report.
 */
package jp.melrovio.logica.media.player.exo;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.melrovio.logica.media.TimeRange;

/** Wraps an ExoPlayer 1 instance whose renderers a RendererBuilder builds; reports to the Exo*Listeners. */
public class ExoPlayerWrapper implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener, TextRenderer {

    public interface RendererBuilder {
        void buildRenderers(ExoPlayerWrapper player);

        void cancel();
    }

    public interface ExoStateListener {
        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    public interface ExoCueListener {
        void onCues(List<Cue> cues);
    }

    public interface ExoPlaybackListener {
        void onError(Exception e);
    }

    public interface ExoTimelineListener {
        void onTimelineChanged(TimeRange timeline);
    }

    public interface ExoVideoSizeListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Size of the array a builder must return; TYPE_VIDEO, TYPE_AUDIO and TYPE_TEXT are indices
     * into it.
     */
    public static final int RENDERER_COUNT = 3;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    /**
     * Renderer build states; while BUILDING, getPlaybackState reports preparing whatever the
     * player says.
     */
    private static final int BUILDING_IDLE = 1;
    private static final int BUILDING = 2;
    private static final int BUILT = 3;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final Handler mainHandler;
    /**
     * Holds listeners of every kind; dispatch tests each with instanceof, so one object
     * implementing several interfaces gets each kind of event. Copy-on-write iteration lets a
     * listener remove itself during dispatch.
     */
    private final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();

    private int rendererBuildingState = BUILDING_IDLE;
    /**
     * Last values sent to state listeners. They start as idle and false, so the first report
     * happens only when either differs.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady;
    private Surface surface;
    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;
    private boolean muted;
    private TimeRange timeline;

    public ExoPlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Buffers 1000 ms before playback starts and 5000 ms after a rebuffer.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        player.addListener(this);
        playerControl = new PlayerControl(player);
        // Bound to the constructing thread's Looper, which that thread must have; renderer events
        // and cues passed through it arrive on that thread.
        mainHandler = new Handler();
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(ExoStateListener listener) {
        listeners.add(listener);
    }

    public void addListener(ExoCueListener listener) {
        listeners.add(listener);
    }

    public void addListener(ExoPlaybackListener listener) {
        listeners.add(listener);
    }

    public void addListener(ExoTimelineListener listener) {
        listeners.add(listener);
    }

    public void addListener(ExoVideoSizeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (videoRenderer != null) {
            // Clearing blocks until the playback thread has handled the message, so the renderer
            // has let go of the old surface when this returns. Setting a surface may be
            // asynchronous.
            if (surface == null) {
                player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
            } else {
                player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            }
        }
    }

    public void prepare() {
        // The player is stopped only if an earlier build prepared it.
        if (rendererBuildingState == BUILT) {
            player.stop();
        }
        rendererBuilder.cancel();
        // Clearing the renderers keeps setSurface and setMuted from messaging the old set. The
        // timeline is rebuilt once the new stream is ready.
        videoRenderer = null;
        audioRenderer = null;
        timeline = null;
        rendererBuildingState = BUILDING;
        // Reports preparing before building, because a builder may call back before buildRenderers
        // returns.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /** Called by the RendererBuilder with the renderers, indexed by TYPE_*. */
    void onRenderers(TrackRenderer[] renderers) {
        // The renderers are stored before setSurface and setMuted below, so those calls have a
        // target.
        videoRenderer = renderers[TYPE_VIDEO];
        audioRenderer = renderers[TYPE_AUDIO];
        player.prepare(renderers);
        rendererBuildingState = BUILT;
        setSurface(surface);
        setMuted(muted);
    }

    /** Called by the RendererBuilder when building failed. */
    void onRenderersError(Exception e) {
        // Back to idle, so getPlaybackState returns the player's own state again.
        rendererBuildingState = BUILDING_IDLE;
        for (Object listener : listeners) {
            if (listener instanceof ExoPlaybackListener) {
                ((ExoPlaybackListener) listener).onError(e);
            }
        }
        maybeReportPlayerState();
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    Looper getPlaybackLooper() {
        return player.getPlaybackLooper();
    }

    public void release() {
        rendererBuilder.cancel();
        rendererBuildingState = BUILDING_IDLE;
        surface = null;
        player.release();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public int getPlaybackState() {
        // Preparing is reported during a build, and also after a build while the player is still
        // idle. This way listeners never see idle between prepare() and the player's own
        // preparing.
        if (rendererBuildingState == BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        int state = player.getPlaybackState();
        return rendererBuildingState == BUILT && state == ExoPlayer.STATE_IDLE ? ExoPlayer.STATE_PREPARING : state;
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    /** A ready stream without a known duration is live. */
    public boolean isLive() {
        return player.getPlaybackState() == ExoPlayer.STATE_READY && player.getDuration() == ExoPlayer.UNKNOWN_TIME;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Sends volume 0 or 1 to the audio renderer. Without a renderer, the flag waits for
     * onRenderers.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (audioRenderer != null) {
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, muted ? 0f : 1f);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Built once per prepare, at the first ready state with a known duration. A stream whose
        // duration stays unknown never gets one.
        if (state == ExoPlayer.STATE_READY && timeline == null && player.getDuration() != ExoPlayer.UNKNOWN_TIME) {
            timeline = new TimeRange(0, 0, player.getDuration());
            for (Object listener : listeners) {
                if (listener instanceof ExoTimelineListener) {
                    ((ExoTimelineListener) listener).onTimelineChanged(timeline);
                }
            }
        }
        maybeReportPlayerState();
    }

    /**
     * Uses the wrapper's playback state, not the player's raw state, and sends only when either
     * value changed.
     */
    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Object listener : listeners) {
                if (listener instanceof ExoStateListener) {
                    ((ExoStateListener) listener).onStateChanged(playWhenReady, playbackState);
                }
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }
}
