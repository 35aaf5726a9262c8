package jp.melrovio.logica.media;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.webkit.WebView;
import android.widget.MediaController;

import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.UUID;

import jp.melrovio.logica.analytics.LogicaTracker;
import jp.melrovio.logica.media.audio.AudioCapabilities;
import jp.melrovio.logica.media.player.ExoPlayerAdapter;
import jp.melrovio.logica.media.player.PeriodicTicker;
import jp.melrovio.logica.media.player.PlatformPlayer;
import jp.melrovio.logica.media.player.VideoPlayer;
import jp.melrovio.logica.media.player.exo.ExoPlayerWrapper;
import jp.melrovio.logica.media.player.exo.RendererBuilderUri;
import jp.melrovio.logica.media.player.exo.RendererBuilderWithDrm;
import jp.melrovio.logica.media.player.exo.RendererBuilderWithDrmStream;
import jp.melrovio.logica.media.player.exo.RendererBuilderWithFlag;
import jp.melrovio.logica.media.util.Logger;

/**
 * Wraps a VideoPlayer chosen per content type and registers itself as every one of its listeners.
 * Each player callback arrives here first and is passed to the matching listener field, after
 * analytics events are tracked and the requested time range is applied.
 */
public class LogicaPlayer implements PlaybackTracker.ProgressSource,
        VideoPlayer.BufferingListener, VideoPlayer.CompletionListener, VideoPlayer.ErrorListener,
        VideoPlayer.StateListener, VideoPlayer.PositionListener,
        VideoPlayer.PreparedListener, VideoPlayer.SeekListener, VideoPlayer.TimelineListener,
        VideoPlayer.VideoSizeListener {

    private static final String TAG = LogicaPlayer.class.getSimpleName();
    public static int minBufferSize = 8_000;
    public static int maxBufferSize = 8_000;
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private boolean prepared;
    private boolean ended;
    /**
     * Playback state codes as mapped in onStateChanged: 1 to 3 pass through, 4 loaded, 5 playing,
     * 6 paused, 7 ended. Starts at 1, the value setSource resets it to.
     */
    private int playbackState = 1;
    /**
     * Last flag seen by onStateChanged or set by setPlayWhenReady. onStateChanged compares against
     * it to decide whether a ready state is a play or pause transition worth tracking.
     */
    private boolean playWhenReady = false; // initially false

    private VideoPlayer player;
    private LogicaTracker analyticsTracker;
    private PlaybackTracker analyticsSession;

    private final PlayerControl playerControl;

    private final Handler handler;

    private PositionListener positionListener;
    private ProgressListener bufferingListener;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private SeekCompleteListener startListener;
    private ErrorListener errorListener;
    private VideoSizeListener videoSizeListener;
    private InfoListener infoListener;
    private TimeRangeListener timeRangeListener;
    private AudioManager audioManager;
    private VolumeListener volumeListener;
    /**
     * Registered in setSource the first time an AudioManager is obtained, and forwards every
     * system volume change to the volume listener.
     */
    private BroadcastReceiver audioRouteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pull the new volume and convert to value between 0-100
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Integer percentage of the music stream maximum, rounded down: volume 7 of a maximum
            // of 15 gives 700 / 15 = 46.
            int percVolume = volume * 100 / maxVolume;
            // Passing true skips writing the volume back to the system, so the change the
            // broadcast just reported is only forwarded to the listener.
            setVolumeAndNotify(percVolume, true);
        }
    };
    private String sessionId;
    private MediaSource source;
    private Capability capability;
    private AudioCapabilities audioCapabilities;
    private boolean looping;

    // Video Exo Timer
    private PeriodicTicker progressTimer;
    private TimeRange timeRange;
    private boolean isLive;

    public LogicaPlayer() {

        // A random UUID string has 36 characters; removing the four dashes leaves 32 hex
        // characters. These are sent as the "piid" extra of every analytics session this instance
        // creates.
        sessionId = UUID.randomUUID().toString();
        // Remove the dashes from the session id.
        if (sessionId != null) {
            sessionId = sessionId.replaceAll("-", "");
        }

        playerControl = new PlayerControl(this);
        // A Handler created with no arguments binds to the current thread's Looper, so this player
        // must be constructed on a thread that has one. It is handed to the platform player.
        handler = new Handler();
    }

    /**
     * Initializes the player if the source is set, it will bootstrap the renderers
     * and create the VideoPlayer
     *
     * @param context used to create the player
     * @param source  the source to be loaded
     */
    private void setSource(Context context, MediaSource source) {
        // A null source leaves the player, the stored source and all flags unchanged.
        if (source != null) {
            this.source = source;
            this.isLive = source.isLive();

            // Response headers reach analytics only if a tracker was set before the source; a
            // tracker set later does not get them copied into its new session.
            if (analyticsSession != null && source.getResponseHeaders() != null) {
                analyticsSession.setExtras(source.getResponseHeaders());
            }

            // reset flags
            playbackState = 1;
            // Together with playbackState, cleared so the next ready state in onStateChanged
            // counts as a fresh load and tracks LOADED.
            prepared = false;
            ended = false;

            // The -1 type lets createPlayer choose: ExoPlayer from API 16 on, the platform player
            // below it, and always the platform player for content type 3.
            player = createPlayer(context, source.getUri(), source.getContentType(),
                    -1, source.isCached(), audioCapabilities, capability,
                    handler, isLive);

            // Looping and all listeners are attached before setDataSource hands the URI to the new
            // player, so its first callbacks already reach this object.
            player.setLooping(looping);
            player.setPositionListener(this);
            player.setBufferingListener(this);
            player.setCompletionListener(this);
            player.setSeekListener(this);
            player.setErrorListener(this);
            player.setStateListener(this);
            player.setPreparedListener(this);
            player.setVideoSizeListener(this);
            player.setTimelineListener(this);

            // audio manager
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                context.registerReceiver(audioRouteReceiver,
                        new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
            }
        }
    }

    /**
     * Picks the player implementation. Type 0 forces the platform player and type 1 forces
     * ExoPlayer, except for content type 3; any other type lets the API level decide.
     */
    private static final VideoPlayer createPlayer(Context context, Uri uri,
                                                  int contentType,
                                                  int type,
                                                  boolean cached,
                                                  AudioCapabilities audioCapabilities,
                                                  LogicaPlayer.Capability capability,
                                                  Handler handler,
                                                  boolean isLive) {

        VideoPlayer player;
        // content type 3 always uses the platform player
        if (contentType == 3) {
            player = new PlatformPlayer(new MediaPlayer(), handler, contentType);
        } else {
            // Evaluated as (API 16+ and type not 0) or type 1, since && binds tighter than ||.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && type != 0 ||
                    type == 1) {
                // createRendererBuilder throws for content types outside 0 to 3, so on this path
                // an unknown content type fails while the player is being created.
                player = new ExoPlayerAdapter(context,
                        new ExoPlayerWrapper(createRendererBuilder(context, uri,
                                contentType, cached, audioCapabilities, capability, isLive)));
            } else {
                player = new PlatformPlayer(new MediaPlayer(), handler, contentType);
            }
        }
        return player;
    }

    /**
     * Replaces any earlier ticker, stopping it first so only one ever drives position updates. The
     * new ticker is not started here; start and onPrepared start it.
     */
    void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        progressTimer = new PeriodicTicker();
        progressTimer.setListener(new PeriodicTicker.TickListener() {
            @Override
            public void onTick() {
                // After release the player is null, so the next tick stops the ticker itself.
                if (player != null) {
                    player.updatePosition();
                } else if (progressTimer != null) {
                    progressTimer.stop();
                }
            }
        });
    }

    /**
     * Creates the renderer builder for the given content type.
     */
    private static final ExoPlayerWrapper.RendererBuilder createRendererBuilder(Context context, Uri uri, int contentType,
                                                                                boolean cached,
                                                                                AudioCapabilities audioCapabilities,
                                                                                LogicaPlayer.Capability capability,
                                                                                boolean isLive) {
        // Build user agent string
        String userAgent = new WebView(context).getSettings().getUserAgentString();

        // Stays null for content types 2 and 3, whose renderer builders take no DRM callback.
        MediaDrmCallback drmCallback = null;
        // only content types 0 and 1 get a DRM callback
        if (contentType == 1 ||
                contentType == 0) {
            drmCallback = new MediaDrmCallback() {
                @Override
                public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest providerRequest) throws Exception {
                    return new byte[0];
                }

                @Override
                public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
                    return new byte[0];
                }
            };
        }

        ExoPlayerWrapper.RendererBuilder builder;
        switch (contentType) {
            case 0:
                builder = new RendererBuilderWithDrm(context, userAgent, uri.toString(), drmCallback);
                break;
            case 1:
                builder = new RendererBuilderWithDrmStream(context, userAgent, uri.toString(), drmCallback);
                break;
            case 2:
                builder = new RendererBuilderWithFlag(context, userAgent, uri.toString(), cached);
                break;
            case 3:
                builder = new RendererBuilderUri(context, userAgent, uri);
                break;
            default:
                // Only content types 0 to 3 are supported; anything else throws
                // IllegalStateException.
                throw new IllegalStateException("Unsupported type: "
                        + contentType);
        }
        return builder;
    }

    /**
     * Returns the player current position in milliseconds.
     *
     * @return the player current position in milliseconds
     */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Returns the internal time mapping for media where position is 0 for start of the timeline
     */
    @Override
    public long getCurrentTimeMs() {
        // -1 means unknown: no player, no timeline, or a position before the timeline start. The
        // start goes through toSeconds, so a timeline starting at 30 000 ms subtracts 30. A
        // control position of 45 then gives 15, and one of 20 gives -1.
        long time = -1;
        if (player != null) {
            TimeRange range = player.getTimeline();
            if (range != null) {
                long[] vars = range.toSeconds(new long[2]);
                time = getPlayerControl().getCurrentPosition() - vars[0];
                time = time < 0 ? -1 : time;
            }
        }
        return time;
    }

    /**
     * Returns the internal time mapping for media where position is 0 for start of the timeline
     */
    @Override
    public long getDurationTimeMs() {
        // Same mapping for the duration: a timeline start of 30 000 ms and a control duration of
        // 90 give 60; a result below zero becomes -1.
        long time = -1;
        if (player != null) {
            TimeRange range = player.getTimeline();
            if (range != null) {
                long[] vars = range.toSeconds(new long[2]);
                time = getPlayerControl().getDuration() - vars[0];
                time = time < 0 ? -1 : time;
            }
        }
        return time;
    }

    public TimeRange getTimeRange() {
        return player.getTimeline();
    }


    /**
     * PlayerControl treats -1 from here as unknown and reports 0 for position and duration.
     */
    public long getBufferedDuration() {
        TimeRange range = player.getTimeline();
        long time;
        // With a timeline this is the span in seconds, so 10 000 to 70 000 ms gives 60. A negative
        // span, or no timeline, falls back to the player duration.
        if (range != null) {
            time = (range.getEndMs() - range.getStartMs()) / 1000;
            time = time < 0 ? player.getDuration() : time;
        } else {
            time = player.getDuration();
        }
        return time;
    }

    /**
     * Returns the percentage the media has loaded.
     *
     * @return the percentage the media has loaded.
     */
    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    /**
     * Returns the full media's video width.
     *
     * @return the full media's video width
     */
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    /**
     * Returns the full media's video height.
     *
     * @return the full media's video height
     */
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Returns true if the media is playable state, otherwise false
     *
     * @throws IllegalStateException
     */
    public boolean isPlaying() throws IllegalStateException {

        if (this.player == null) {
            throw new IllegalStateException();
        }

        return this.player.isPlaying();
    }

    public boolean isSeekableWhileLoading() {
        return false;
    }

    /**
     * @return true if the media should be play pauseable
     */
    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return !isPrepared() || isSeekableWhileLoading();
    }

    public boolean canSeekForward() {
        return !isPrepared() || isSeekableWhileLoading();
    }

    /**
     * Seeks to media time in milliseconds.
     *
     * @param millisecondsOffset seek position
     * @throws IllegalStateException
     */
    public void seekTo(long millisecondsOffset) throws IllegalStateException {

        if (this.player == null) {
            throw new IllegalStateException();
        }

        this.player.seekTo(millisecondsOffset);
    }

    /**
     * Seeks to a time given in seconds, not before the start of the requested time range.
     *
     * @param startTimeMs
     */
    public void seekToTime(long startTimeMs) throws IllegalStateException {
        if (this.player == null) {
            throw new IllegalStateException();
        }

        reattachTracker();

        // Convert seconds into ms.
        long deltaMs = startTimeMs * 1000;

        if (timeRange != null) {
            if (deltaMs < timeRange.getStartMs()) {
                deltaMs = timeRange.getStartMs();
            } // or else continue seeking
        } // else just direct seek

        this.player.prepareAsync(deltaMs);
    }

    private void reattachTracker() {
        if (analyticsSession == null) {
            if (this.analyticsSession != null) {
                this.setAnalyticsTracker(this.analyticsTracker);
            }
        }
    }

    /**
     * Starts playback unless the end of the requested time range has been reached.
     *
     * @throws IllegalStateException
     */
    public void start() throws IllegalStateException {
        if (this.player == null) {
            throw new IllegalStateException();
        }

        // Starts only while the current time is before the range end in seconds. With no range, or
        // with an unknown time of -1 and a non-negative end, it always starts.
        if (timeRange == null || timeRange.getEndMs() / 1000 > this.getCurrentTimeMs()) {
            this.player.start();
            // The ticker is created only by startProgressTimer, which onPrepared calls and which
            // stopPlayback and release undo, so this expects a prepared player.
            this.progressTimer.start();
        }
    }

    /**
     * Pauses playback if it is currently playing.
     *
     * @throws IllegalStateException
     */
    public void pause() throws IllegalStateException {
        this.player.pause();
    }

    public void stopPlayback() {

        // Unlike release, this keeps the player object, the analytics session and the volume
        // receiver. The ticker is dropped, and onPrepared creates a new one.
        if (analyticsSession != null) {
            analyticsSession.reset();
        }

        if (this.player != null) {
            this.player.reset();
        }

        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
    }

    /**
     * Releases all the player resources, stop, and clean up the player.
     */
    public void release() {

        if (analyticsSession != null) {
            analyticsSession.reset();
            analyticsSession = null;
        }

        if (this.player != null) {
            this.player.getContext().unregisterReceiver(audioRouteReceiver);
            this.player.release();
            this.player = null;
        }

        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }

        // Clearing audioManager lets the next setSource register the volume receiver again.
        if (audioManager != null) {
            this.audioManager = null;
        }
    }

    /**
     * Sets the flag to true or false to instruct whether this player needs to
     * muted or not
     *
     * @param muteState the mute state to be set
     */
    public void setMuted(boolean muteState) {
        if (this.player != null) {
            this.player.setScreenOnWhilePlaying(muteState);
        }
    }

    /**
     * Pass surface to trigger the player
     *
     * @param surface the surface texture that will handle the opengl output
     */
    public void setSurface(Surface surface) {
        if (player != null) {
            this.player.setSurface(surface);
        }
    }

    /**
     * Pass a SurfaceHolder to trigger the player.  surfaceHolder's must be active
     * until {@link LogicaPlayer#stopPlayback} or {@link LogicaPlayer#release()}.
     *
     * @param surfaceHolder the surface holder to be use when the player
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (player != null) {
            this.player.setDisplay(surfaceHolder);
        }
    }

    /**
     * Returns true if the player media has been loaded
     *
     * @throws IllegalStateException
     */
    public boolean isPrepared() throws IllegalStateException {

        if (this.player == null) {
            throw new IllegalStateException();
        }

        return this.player.isLive();
    }

    /**
     * Load a media player.
     *
     * @param context the context used to create the player
     * @param source  the media source to be loaded
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     * @throws IOException
     */
    public void setDataSource(Context context, MediaSource source) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {

        // Load source and be notified.
        setSource(context, source);
        // setSource must run first; it creates the player this call uses.
        player.setDataSource(context, source.getUri(), source.getRequestHeaders());
    }

    /**
     * Pass true value to let the player buffer and play. If false, player is manually controlled.
     *
     * @param readyWhenPrepared the flag for choosing to play as soon as the player is prepared or not
     */
    public void setPlayWhenReady(boolean readyWhenPrepared) {
        this.playWhenReady = readyWhenPrepared;
        this.player.setPlayWhenReady(readyWhenPrepared);
    }

    /**
     * Returns the player's play-when-ready flag, false without a player.
     */
    public boolean isBuffering() {
        return player == null ? false : this.player.getPlayWhenReady();
    }


    /**
     * Passes the value on to the platform player; other players ignore it.
     *
     * @param audioStreamType the value to be passed
     * @throws IllegalStateException    if it is called in an invalid state
     * @throws IllegalArgumentException if the value is not accepted
     */
    public void setAudioTrack(int audioStreamType) throws IllegalStateException, IllegalArgumentException {
        if (player instanceof PlatformPlayer) {
            ((PlatformPlayer) player).setAudioSessionId(audioStreamType);
        }
    }

    /**
     * Queries the platform player's audio session; always returns 0.
     */
    public int getAudioSessionId() {
        if (player instanceof PlatformPlayer) {
            ((PlatformPlayer) player).getAudioSessionId();
        }
        return 0;
    }

    /**
     * Passes the index on to the player.
     *
     * @param index the index to be passed
     */
    public void setSelectedTrack(int index) {
        if (player != null) {
            this.player.setStreamType(index);
        }
    }

    public boolean isReady() {
        return this.player.isMuted();
    }

    /**
     * Passes the flag on to the player.
     *
     * @param enabled the flag to be passed
     */
    public void setRendererEnabled(boolean enabled) {
        if (player != null) {
            this.player.setMuted(enabled);
        }
    }

    /**
     * The media player current position.
     *
     * @param p        the player currently playing
     * @param position current media position
     * @param duration the full media's duration
     */
    @Override
    public void onPositionChanged(VideoPlayer p, long position, long duration) {
        // The listener hears every position first. Reaching the range end, compared in seconds,
        // then pauses: with an end of 90 000 ms, once the position reaches 90.
        if (positionListener != null) {
            positionListener.onPositionChanged(this, position, duration);
        }

        if (timeRange != null && position >= timeRange.getEndMs() / 1000) {
            pauseAtRangeEnd();
        }
    }

    /**
     * Sets the listener to be called when buffering data is being processed.
     *
     * @param l the listener to be notified when the buffer is loading
     */
    public void setBufferingListener(ProgressListener l) {
        this.bufferingListener = l;
    }

    /**
     * Called to update status in buffering a media stream.
     *
     * @param percent the percentage (0-100) of the content
     *                that has been buffered or played thus far
     */
    @Override
    public void onBufferingUpdate(VideoPlayer p, int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * Set the listener for TimeRangeListener
     *
     * @param l
     */
    public void setTimeRangeListener(TimeRangeListener l) {
        this.timeRangeListener = l;
    }

    @Override
    public void onTimelineChanged(VideoPlayer p, TimeRange range) {
        range.toSeconds(new long[2]);

        // Seeks to the range start only when the current time is known and earlier than that
        // start. For example, a range start of 20 000 ms and a current time of 5 seeks to 20.
        if (getCurrentTimeMs() == -1 || timeRange == null ||
                (timeRange.getStartMs() / 1000 <= getCurrentTimeMs())) {
            ; // do not seek at range
        } else {
            seekTo(timeRange.getStartMs() / 1000);
        }

        if (timeRangeListener != null) {
            timeRangeListener.onTimeRangeChanged(this, range);
        }
    }

    /**
     * Sets the listener notified from {@link #onCompletion(VideoPlayer)}.
     *
     * @param l
     */
    public void setStartListener(SeekCompleteListener l) {
        this.startListener = l;
    }

    /**
     * Called when the end of a media source has been reached during playback.
     *
     * @param p the player that has reached the end of the media.
     */
    @Override
    public void onCompletion(VideoPlayer p) {
        if (startListener != null) {
            startListener.onSeekComplete(this);
        }
    }

    /**
     * Called to indicate the completion of a seek operation.
     *
     * @param p the player that issued the seek operation
     */
    @Override
    public void onSeekComplete(VideoPlayer p) {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    /**
     * Sets the listener notified from {@link #onPrepared(VideoPlayer)}.
     *
     * @param l
     */
    public void setCompletionListener(CompletionListener l) {
        this.completionListener = l;
    }

    public void setPreparedListener(PreparedListener l) {
        this.preparedListener = l;
    }

    /**
     * Called when the media is ready for playback.
     *
     * @param p the player invoking the callback
     */
    @Override
    public void onPrepared(VideoPlayer p) {

        // LOAD is tracked before the range seek below, so it reports the position the player was
        // prepared at.
        trackEvent(PlaybackTracker.PlayerEvent.LOAD);

        startProgressTimer();

        // Same check as in onTimelineChanged, made after the ticker exists, so a prepared stream
        // begins no earlier than the requested range.
        if (getCurrentTimeMs() == -1 || timeRange == null ||
                (timeRange.getStartMs() / 1000 <= getCurrentTimeMs())) {
            ; // do not seek at range
        } else {
            seekTo(timeRange.getStartMs() / 1000);
        }

        if (completionListener != null) {
            completionListener.onCompletion(this);
        }

        // The ticker runs right away only if play-when-ready is set; otherwise start starts it.
        if (isBuffering()) {
            progressTimer.start();
        }
    }

    /**
     * Sets the listener to be called when playback cannot continue due to an error
     *
     * @param l
     */
    public void setErrorListener(ErrorListener l) {
        this.errorListener = l;
    }

    /**
     * Called to indicate an error.
     *
     * @param p     the player the error occurred in
     * @param what  the type of error that has occurred
     * @param extra an extra code, specific to the error
     * @return the listener's result, {@code false} without a listener
     */
    @Override
    public boolean onError(VideoPlayer p, int what, int extra) {
        return errorListener == null ? false : errorListener.onError(this, what, extra);
    }

    public void setVideoSizeListener(VideoSizeListener l) {
        videoSizeListener = l;
    }

    /**
     * Specify a listener that gets called when video size changes
     *
     * @param p
     * @param width
     * @param height
     * @param rotation
     * @param pixelWidthHeightRatio
     */
    @Override
    public void onVideoSizeChanged(VideoPlayer p, int width, int height, int rotation, float pixelWidthHeightRatio) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height, rotation, pixelWidthHeightRatio);
        }
    }

    /**
     * Sets the listener to be called to get notified about media events
     *
     * @param l
     */
    public void setInfoListener(InfoListener l) {
        this.infoListener = l;
    }

    /**
     * Called to communicate media framework events on media player.
     *
     * @param p     the player invoking the callback
     * @param what  the type of info or warning
     * @param extra an extra code, specific to the info
     * @return true if the method handled the info
     */
    @Override
    public boolean onInfo(VideoPlayer p, int what, int extra) {
        return infoListener == null ? false : infoListener.onInfo(this, what, extra);
    }

    /**
     * Maps the player state to this player's state and notifies the listeners.
     * States 1 to 3 are passed through; 4 is loaded, 5 playing, 6 paused and 7 ended.
     * -1 means the state is left unchanged.
     *
     * @param p                the player invoking the callback
     * @param playWhenReady    true if you want to play as soon as it is ready, false if
     *                         it manually needs to play
     * @param playbackStateExo the player's playback state
     */
    @Override
    public void onStateChanged(VideoPlayer p, boolean playWhenReady, int playbackStateExo) {
        // -1 means no mapped state; it leaves both playbackState and the stored flag unchanged.
        int currentState = -1;

        switch (playbackStateExo) {
            case 1:
                currentState = 1;
                break;
            case 2:
                // Clearing both makes the next state 4 count as a fresh load.
                prepared = false;
                ended = false;
                currentState = 2;
                break;
            case 3:
                currentState = 3;
                break;
            case 4:
                // Taken on the first ready state after loading, or the first after an end. After
                // an end, LOADED is not tracked again and no 4 is reported; only ended is cleared,
                // and a play is tracked if requested.
                if (!prepared || ended) {
                    prepared = true;
                    if (!ended) {
                        trackEvent(PlaybackTracker.PlayerEvent.LOADED);
                        currentState = 4;
                        if (infoListener != null) {
                            // Reports 4 at once and stores it. When play-when-ready also yields 5,
                            // the listener later gets a second change from 4 to 5.
                            infoListener.onPlaybackStateChanged(this, playbackState, 4);
                        }
                        playbackState = 4;
                    }
                    ended = false;
                    if (playWhenReady) {
                        trackEvent(PlaybackTracker.PlayerEvent.PLAY);
                        currentState = 5;
                    }
                } else if (playWhenReady) {
                    currentState = 5;
                    // PLAY is tracked only when the flag flips, so repeated ready callbacks while
                    // playing are not counted again.
                    if (playWhenReady != this.playWhenReady) {
                        trackEvent(PlaybackTracker.PlayerEvent.PLAY);
                    }
                } else {
                    currentState = 6;
                    if (playWhenReady != this.playWhenReady) { // Not resuming or just starting the player, it is pausing.
                        trackEvent(PlaybackTracker.PlayerEvent.PAUSE);
                    }

                    // Paused at or past the range end reports ended instead of paused.
                    if (timeRange != null && timeRange.getEndMs() / 1000 <= getCurrentTimeMs()) {
                        currentState = 7;
                    }
                }
                break;
            case 5:
                // END is tracked once; another state 5 while already ended is not counted again.
                if (playbackState != 7) {
                    trackEvent(PlaybackTracker.PlayerEvent.END);
                }
                ended = true;
                currentState = 7;
                break;
            default:
                // Other states map only a flag change to playing or paused; otherwise nothing is
                // updated.
                if (playWhenReady != this.playWhenReady) {
                    if (playWhenReady) {
                        trackEvent(PlaybackTracker.PlayerEvent.PLAY);
                        currentState = 5;
                    } else {
                        currentState = 6;
                        trackEvent(PlaybackTracker.PlayerEvent.PAUSE);
                    }
                }
                break;
        }

        if (currentState != -1) {

            // Check player state, trigger listeners
            if (currentState != playbackState) {
                // The analytics timer starts on entering 5 and the session resets on entering 7,
                // and only when the state actually changes.
                if (currentState == 5) {
                    if (analyticsSession != null) {
                        analyticsSession.startTimer();
                    }
                } else if (currentState == 7) {
                    if (analyticsSession != null) {
                        analyticsSession.reset();
                    }
                }

                if (infoListener != null) {
                    infoListener.onPlaybackStateChanged(this, playbackState, currentState);
                }
            }

            // Stored after the notifications so the next callback compares against this one.
            this.playWhenReady = playWhenReady;
            playbackState = currentState;
        }
    }

    /**
     * This loads/buffers the media or based on the source provider.
     *
     * @throws IllegalStateException if it is called in an invalid state
     * @throws IOException           if the source cannot be loaded
     */
    public void load() throws IllegalStateException, IOException {
        if (this.player == null) {
            throw new IllegalStateException();
        }

        this.player.reload();
    }

    /* CONTROLLER OPERATIONS */
    //region
    // This will set the volume to a percentage of the maximum stream volume in the OS
    private void setVolumeAndNotify(int volume, boolean flag) {

        if (!flag) {
            try {
                // update the system volume
                int maxOSVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int adjustedVolume = maxOSVolume * volume / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, adjustedVolume, 0);
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
        }

        // notify observer on volume changed
        if (volumeListener != null) {
            // The listener hears the percentage whether or not the system volume was written.
            volumeListener.onVolumeChanged(this, volume);
        }
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }
    //endregion CONTROLLER OPERATIONS

    /**
     * This sets the tracker for tracking video playback counter
     *
     * @param analyticsTracker
     */
    public void setAnalyticsTracker(LogicaTracker analyticsTracker) {

        // remove existing sessions
        if (this.analyticsSession != null) {
            // The previous session is reset before it is dropped. A null tracker leaves no
            // session, so trackEvent then does nothing.
            this.analyticsSession.reset();
            this.analyticsSession = null;
        }

        // remove tracker
        if (this.analyticsTracker != null) {
            this.analyticsTracker = null;
        }

        this.analyticsTracker = analyticsTracker;

        if (this.analyticsTracker != null) {

            // create an analytics session
            this.analyticsSession = new PlaybackTracker(analyticsTracker);
            // Every session from this instance carries the same piid, since sessionId is fixed in
            // the constructor.
            this.analyticsSession.putExtra("piid", sessionId);
            this.analyticsSession.setProgressSource(this);
        }
    }

    public void trackEvent(PlaybackTracker.PlayerEvent event) {
        if (analyticsSession != null) {
            // Position is sent as getCurrentTimeMs / 1000 with integer division: 45 000 gives 45,
            // and an unknown -1 gives 0.
            analyticsSession.trackEvent(event.getValue(), getCurrentTimeMs() / 1000);
        }
    }

    public void setTimeRange(TimeRange range) {
        this.timeRange = range;

        // A null range only clears the field. Without a player getCurrentTimeMs is -1, below any
        // non-negative start, so seekTo runs and throws IllegalStateException; set a range only
        // once a player exists.
        if (timeRange != null) {
            if (getCurrentTimeMs() < timeRange.getStartMs() / 1000) {
                seekTo(timeRange.getStartMs() / 1000);
            } else if (getCurrentTimeMs() > timeRange.getEndMs() / 1000) {
                pauseAtRangeEnd();
            }
        }
    }

    public TimeRange getRequestedTimeRange() {
        return timeRange;
    }

    private void pauseAtRangeEnd() {
        // time range end has reached
        pause();
    }

    /**
     * Adapter; simplify common usage of {@code LogicaPlayer} implementation.
     */
    public class PlayerControl implements MediaController.MediaPlayerControl {

        /**
         * Adapts the owner for MediaController; every method answers a fixed default (false, 0 or
         * no action) when owner is null.
         */
        private final LogicaPlayer owner;

        /**
         * Default constructor which takes an argument as the owner player
         *
         * @param owner
         */
        public PlayerControl(LogicaPlayer owner) {
            this.owner = owner;
        }

        /**
         * This checks if the current stream has pauseable
         */
        @Override
        public boolean canPause() {
            return owner == null ? false : owner.canPause();
        }

        /**
         * This checks if it is possible to seek backward the video
         */
        @Override
        public boolean canSeekBackward() {
            return owner == null ? false : owner.canSeekBackward();
        }

        /**
         * This checks if a video stream can be skipped forward or not
         */
        @Override
        public boolean canSeekForward() {
            return owner == null ? false : owner.canSeekForward();
        }

        /**
         * Not supported.
         */
        @Override
        public int getAudioSessionId() {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns the percentage the video has been loaded, 0 without an owner.
         */
        @Override
        public int getBufferPercentage() {
            return owner == null ? 0 : owner.getBufferedPercentage();
        }

        @Override
        public int getCurrentPosition() {
            // 0 while the duration is unknown (-1); otherwise the long position is cast to int.
            return owner == null || owner.getBufferedDuration() == -1 ? 0 : (int) owner.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return owner == null || owner.getBufferedDuration() == -1 ? 0 : (int) owner.getBufferedDuration();
        }

        @Override
        public boolean isPlaying() {
            return owner == null ? false : owner.isPlaying();
        }

        @Override
        public void start() {
            if (owner != null) {
                owner.start();
            }
        }

        @Override
        public void pause() {
            if (owner != null) {
                owner.pause();
            }
        }

        @Override
        public void seekTo(int i) {
            if (owner != null) {
                // Clamps to 0..getDuration(): with a duration of 60, 90 seeks to 60 and -5 seeks
                // to 0. An unknown duration always seeks to 0.
                long selected = (owner.getBufferedDuration() == -1) ? 0 :
                        Math.min(Math.max(0, i), getDuration());
                owner.seekTo(selected);
            }
        }

    }

    public static interface CompletionListener {
        void onCompletion(LogicaPlayer player);
    }

    /**
     * This is a callback to be invoked when the LogicaPlayer can dynamically update the playback position
     */
    public static interface PositionListener {
        void onPositionChanged(LogicaPlayer player, long position, long duration);
    }

    public static interface ErrorListener {
        boolean onError(LogicaPlayer player, int what, int extra);
    }

    /**
     * onPlaybackStateChanged receives the previous and new state codes as mapped in
     * onStateChanged, from 1 to 7.
     */
    public static interface InfoListener {
        boolean onInfo(LogicaPlayer player, int what, int extra);

        // called when the playback state is changed
        void onPlaybackStateChanged(LogicaPlayer player, int previousPlaybackState, int newPlaybackState);
    }

    public static interface PreparedListener {
        void onPrepared(LogicaPlayer player);
    }

    public static interface ProgressListener {
        void onBufferingUpdate(LogicaPlayer player, int percent);
    }

    public static interface SeekCompleteListener {
        void onSeekComplete(LogicaPlayer player);
    }

    public static interface TimeRangeListener {
        void onTimeRangeChanged(LogicaPlayer player, TimeRange range);
    }

    public static interface VolumeListener {
        void onVolumeChanged(LogicaPlayer player, int volume);
    }

    public static interface VideoSizeListener {
        void onVideoSizeChanged(LogicaPlayer player, int width, int height,
                                int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    @TargetApi(18)
    public static interface Capability {
    }
}
