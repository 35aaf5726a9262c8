/*
 * FrameLayout that plays one MediaSource through a LogicaPlayer, renders it into a SurfaceView or
 * TextureView child, and serves as the PlayerControl that a MediaController operates. Setting a
 * track creates the render layer on first use, but the player is built only once that layer has a
 * surface, so surface callbacks also call openMediaPlayer. currentState records where the player
 * is and targetState records what the caller last asked for. Because of this, a start() requested
 * before preparation is carried out later, in the prepared or surface-changed callback. Internal
 * listeners update these states and then forward player events to the listeners the caller
 * registered.
 */
package jp.melrovio.logica.media.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import jp.melrovio.logica.analytics.LogicaTracker;
import jp.melrovio.logica.media.LogicaPlayer;
import jp.melrovio.logica.media.MediaSource;
import jp.melrovio.logica.media.PlaybackTracker;
import jp.melrovio.logica.media.TimeRange;
import jp.melrovio.logica.media.util.AppInfo;
import jp.melrovio.logica.media.util.Logger;
import jp.melrovio.logica.media.util.ViewLayout;
import jp.melrovio.logica.media.widget.surface.VideoLayer;
import jp.melrovio.logica.media.widget.surface.VideoSurfaceView;
import jp.melrovio.logica.media.widget.surface.VideoTextureView;

/**
 * 動画表示用ビュー。
 */
public class VideoView extends FrameLayout implements MediaController.PlayerControl,
    VideoLayer.VideoLayerListener {
    /**
     * Last percent reported by the buffering listener. It is reset to 0 whenever a player is
     * opened.
     */
    private int bufferPercentage;
    /**
     * These three flags are copied from the player each time it becomes prepared.
     */
    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;

    /**
     * 0 means no session is known yet. The first session id obtained is kept and handed to every
     * later player through setAudioTrack.
     */
    private int audioSessionId;
    private LogicaPlayer.PreparedListener preparedListener;
    private LogicaPlayer.CompletionListener completionListener;
    private LogicaPlayer.ErrorListener errorListener;
    private LogicaPlayer.InfoListener infoListener;
    private LogicaPlayer.TimeRangeListener seekRangeListener;
    /**
     * Set once the caller's error listener declines an error. Further errors are then not
     * forwarded until release clears the flag.
     */
    private boolean errorHandled;
    private VideoLayer renderView;
    private MediaSource track;

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /**
     * targetState is preserved when the player is reopened (release(false)), so a pending start
     * survives until preparation finishes.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    private LogicaPlayer mediaPlayer = null;

    /**
     * Passes each size change, including pixel aspect data, to the render layer so it can resize
     * its output.
     */
    LogicaPlayer.VideoSizeListener videoSizeListener = new LogicaPlayer.VideoSizeListener() {
        @Override
        public void onVideoSizeChanged(LogicaPlayer mp, int width, int height, int verticalPixelAspectRatio,
                float scaledPixelRatio) {
            Logger.debug(TAG,
                    "onVideoSizeChanged : width = " + width + ", height = " + height);
            renderView.onVideoSizeChanged(width, height, verticalPixelAspectRatio, scaledPixelRatio);
        }
    };

    private MediaController mediaController;

    /**
     * Copies the player's capabilities, makes the render layer visible (it starts transparent),
     * and notifies the caller before sizing the layer. If a start is pending, it starts only when
     * the surface already has the video's size. For example, with a 1280x720 video and a 1280x720
     * surface, it starts here; with a 1920x1080 surface, onSurfaceChanged starts it after the
     * resize.
     */
    LogicaPlayer.PreparedListener internalPreparedListener = new LogicaPlayer.PreparedListener() {
        @Override
        public void onPrepared(LogicaPlayer mp) {
            currentState = STATE_PREPARED;

            canPause = mp.canPause();
            canSeekBackward = mp.canSeekBackward();
            canSeekForward = mp.canSeekForward();
            ((View) renderView).setAlpha(1.0f);

            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            if (mediaController != null) {
                mediaController.setEnabled(true);
            }

            renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());

            // When the player reports a zero width or height, there is no size to wait for, so a
            // pending start happens at once.
            if (mp.getVideoWidth() != 0 && mp.getVideoHeight() != 0) {
                renderView.setFixedSize(mp.getVideoWidth(), mp.getVideoHeight());

                if (renderView.getSurfaceWidth() == mp.getVideoWidth() && renderView.getSurfaceHeight() == mp
                        .getVideoHeight()) {
                    // If no start is pending but playback stopped past position 0, the controls
                    // are shown so the user can resume.
                    if (targetState == STATE_PLAYING) {
                        if (!isPlaying()) {
                            start();
                        }

                        if (mediaController != null) {
                            mediaController.show();
                        }
                    } else if (!isPlaying() && (getCurrentPosition() > 0)) {
                        if (mediaController != null) {
                            mediaController.show();
                        }
                    }
                }
            } else {
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }
    };

    /**
     * Setting both states to COMPLETED makes a later start() reload the media instead of resuming
     * it.
     */
    private LogicaPlayer.CompletionListener internalCompletionListener = new LogicaPlayer.CompletionListener() {
        @Override
        public void onCompletion(LogicaPlayer mp) {
            currentState = STATE_COMPLETED;
            targetState = STATE_COMPLETED;

            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };

    private LogicaPlayer.TimeRangeListener internalSeekRangeListener = new LogicaPlayer.TimeRangeListener() {
        @Override
        public void onTimeRangeChanged(LogicaPlayer mp, final TimeRange range) {
            if (seekRangeListener != null) {
                seekRangeListener.onTimeRangeChanged(mediaPlayer, range);
            }
        }
    };

    /**
     * Always reports the info as handled, whatever the caller's listener does.
     */
    private LogicaPlayer.InfoListener internalInfoListener = new LogicaPlayer.InfoListener() {
        @Override
        public boolean onInfo(LogicaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }

            return true;
        }

        @Override
        public void onPlaybackStateChanged(LogicaPlayer mp, int percent, int status) {
            if (mediaController != null) {
                // The controller receives the player's ready flag and the status code.
                mediaController.updateBufferState(mp.isReady(), status);
            }

            if (infoListener != null) {
                infoListener.onPlaybackStateChanged(mp, percent, status);
            }
        }
    };

    /**
     * Moves both states to ERROR, hides the controls, and offers the error to the caller's
     * listener at most until that listener first declines one. For example, if a first error is
     * declined, a second error before the next release returns false without calling the listener.
     */
    private LogicaPlayer.ErrorListener internalErrorListener = new LogicaPlayer.ErrorListener() {
        public boolean onError(LogicaPlayer mp, int framework_err, int impl_err) {
            Logger.debug(TAG, "Error: " + framework_err + "," + impl_err);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;

            if (mediaController != null) {
                mediaController.hide();
            }

            boolean consumed = false;

            if ((errorListener != null) && !errorHandled) {
                consumed = errorListener.onError(mp, framework_err, impl_err);

                if (!consumed) {
                    // do not forward further errors after an unhandled one
                    errorHandled = true;
                }
            }

            return consumed;
        }
    };

    private LogicaPlayer.ProgressListener internalBufferListener = new LogicaPlayer.ProgressListener() {
        @Override
        public void onBufferingUpdate(LogicaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };
    /**
     * Kept here so openMediaPlayer can hand it to each new player.
     */
    private LogicaTracker tracker = null;
    /**
     * When false, isInPlaybackState no longer treats the error state as unplayable.
     */
    private boolean stateErrorCheck = true;
    /**
     * Seek range requested by the caller, applied to every newly opened player.
     */
    private TimeRange timeRange;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoView.class.getName());
    }

    /**
     * Creates the render view (TextureView or SurfaceView) and adds it to this view.
     */
    private void initRenderView() {
        // A SurfaceView is used when AppInfo asks for one or on versions before JELLY_BEAN_MR1; a
        // TextureView is used otherwise.
        if (AppInfo.useSurfaceView() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            renderView = new VideoSurfaceView(getContext(), this);
        } else {
            renderView = new VideoTextureView(getContext(), this);
        }

        ViewLayout.applyLayoutParams((View) renderView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT).setGravity(Gravity.CENTER);
        // Index 0 keeps the render layer beneath a controller added later. The layer stays
        // transparent until the prepared callback.
        addView((View) renderView, 0);
        ((View) renderView).setAlpha(0.0f);

        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void setVideoURI(Uri uri) {
        openVideo(uri, null);
    }

    /**
     * The content type comes from AppInfo's reading of the URI's last path segment.
     */
    public void openVideo(Uri dataSource, Map<String, String> headers) {
        String path = dataSource.getLastPathSegment();
        int type = AppInfo.inferContentType(path);
        openVideoTrack(dataSource, type, headers);
    }

    /**
     * エラー状態を再生可能状態の判定に含めるかどうかを設定します。
     *
     * @param errorCheck trueの場合、エラー状態では再生可能状態としない
     */
    public void setStateErrorCheckFlg(boolean errorCheck) {
        stateErrorCheck = errorCheck;

    }

    public void openVideoTrack(Uri dataSource, int type, Map<String, String> headers) {
        MediaSource track = new MediaSource(dataSource, type, headers);
        setVideoTrack(track);
    }

    /**
     * The render layer must exist before opening, because openMediaPlayer checks it for a surface.
     */
    public void setVideoTrack(MediaSource track) {
        if (renderView == null) {
            initRenderView();
        }

        this.track = track;

        // Forces a new player even for a type 2 track. Without a surface yet, this returns early,
        // and onSurfaceCreated opens the player later.
        openMediaPlayer(true);

        requestLayout();
        invalidate();
    }

    private void openMediaPlayer(boolean forceOpen) {
        // A null track or URI leaves any current player untouched.
        if ((track == null) || (track.getUri() == null)) {
            return;
        }

        if (!renderView.hasSurface()) {
            return;
        }

        // keep the current player of a type 2 track while it is playing or pausable,
        // unless a reopen is forced
        if ((track.getType() == 2) && 
            !forceOpen && 
            (mediaPlayer != null) && 
            (mediaPlayer.isPlaying() || mediaPlayer.canPause())) {
            return;
        }

        // Requests audio focus on the music stream before each new player is built.
        AudioManager audioManager =
                (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Passing false keeps targetState, so a start requested earlier still applies to the new
        // player.
        release(false);

        try {
            mediaPlayer = new LogicaPlayer();

            mediaPlayer.setAnalyticsTracker(tracker);

            Context context = getContext();

            // Later players join the first session id instead of each getting their own.
            if (audioSessionId != 0) {
                mediaPlayer.setAudioTrack(audioSessionId);
            } else {
                audioSessionId = mediaPlayer.getAudioSessionId();
            }

            mediaPlayer.setPreparedListener(internalPreparedListener);
            mediaPlayer.setVideoSizeListener(videoSizeListener);
            mediaPlayer.setCompletionListener(internalCompletionListener);

            mediaPlayer.setErrorListener(internalErrorListener);

            mediaPlayer.setInfoListener(internalInfoListener);
            mediaPlayer.setBufferingListener(internalBufferListener);
            mediaPlayer.setTimeRangeListener(internalSeekRangeListener);

            bufferPercentage = 0;

            mediaPlayer.setDataSource(context, track);

            renderView.attachPlayer(mediaPlayer);

            mediaPlayer.setSelectedTrack(AudioManager.STREAM_MUSIC);

            mediaPlayer.setMuted(true);
            mediaPlayer.setTimeRange(timeRange);
            // PREPARING keeps isInPlaybackState false until the prepared callback runs.
            currentState = STATE_PREPARING;

            // we don't set the target state here either, but preserve the
            // target state that was there before.
            attachMediaController();

            // Resumes from the position stored on the track.
            mediaPlayer.seekToTime(this.track.getLastPosition());
        } catch (IOException ex) {
            Logger.warning(TAG, "Unable to open content: " + track.getUri(), ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Logger.warning(TAG, "Unable to open content: " + track.getUri(), ex);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    /**
     * Applied at once to a live player and kept for players opened later.
     */
    public void setLogicaTracker(LogicaTracker tracker) {
        this.tracker = tracker;

        if (mediaPlayer != null) {
            mediaPlayer.setAnalyticsTracker(tracker);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Set the media controller to control video playback
     *
     * @param controller
     */
    public void setMediaController(MediaController controller) {
        // The old controller is hidden and removed before the new one is attached.
        if (mediaController != null) {
            mediaController.hide();
            removeView(mediaController);
        }

        mediaController = controller;
        attachMediaController();
    }

    /**
     * initial mediaController
     */
    private void attachMediaController() {
        // Does nothing until both a player and a controller exist, so openMediaPlayer calls it
        // again. The controller is enabled only while in a playback state.
        if ((mediaPlayer != null) && (mediaController != null)) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Register a callback to be invoked when the media track is loaded and the player is
     * ready to go.
     *
     * @param listener The callback to be invoked
     */
    public void setOnPreparedListener(LogicaPlayer.PreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Register a callback to be invoked when the end of a media track has been reached.
     *
     * @param listener The callback to be invoked
     */
    public void setOnCompletionListener(LogicaPlayer.CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Register a callback to be invoked when an error concerning the media occurs
     */
    public void setOnErrorListener(LogicaPlayer.ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Register a callback to be invoked when media playing information is sent.
     *
     * @param listener The callback to be invoked
     */
    public void setOnInfoListener(LogicaPlayer.InfoListener listener) {
        infoListener = listener;
    }

    /**
     * Register a callback to be invoked when the seek range of the media changes.
     *
     * @param listener The callback to be invoked
     */
    public void setOnSeekRangeChangedListener(LogicaPlayer.TimeRangeListener listener) {
        seekRangeListener = listener;
    }

    /**
     * プレイヤーを停止・解放します。
     * MediaPlayerのオブジェクトをnullにします。
     *
     * @param clearTargetState 状態をクリアするならtrue、しないのならfalse
     */
    private void release(boolean clearTargetState) {
        // The DISPOSE event is tracked only for a player that is playing and not idle.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                if (currentState != STATE_IDLE) {
                    mediaPlayer.trackEvent(PlaybackTracker.PlayerEvent.DISPOSE);
                }
            }

            mediaPlayer.stopPlayback();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;

            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }

        // Cleared even when there is no player, so the next player's first error reaches the
        // caller's listener.
        errorHandled = false;
    }

    /**
     * Toggles the media controls
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Returns false in every case, so the event is not consumed.
        if (isInPlaybackState() && (mediaController != null)) {
            toggleMediaControls();
        }

        return false;
    }

    /**
     * Event for controlling media playback
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys fall through to the superclass untouched.
        boolean isKeyCodeSupported =
                (keyCode != KeyEvent.KEYCODE_BACK) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                        && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                        && (keyCode != KeyEvent.KEYCODE_VOLUME_MUTE)
                        && (keyCode != KeyEvent.KEYCODE_MENU)
                        && (keyCode != KeyEvent.KEYCODE_CALL)
                        && (keyCode != KeyEvent.KEYCODE_ENDCALL);

        if (isInPlaybackState() && isKeyCodeSupported && (mediaController != null)) {
            // A play/pause key toggles playback: pausing shows the controls, and starting hides
            // them.
            if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
                    || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer.isPlaying()) {
                    start();
                    mediaController.hide();
                }

                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
                    || (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                }

                return true;
            } else {
                // Any other supported key toggles the controls and still falls through to the
                // superclass.
                toggleMediaControls();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void toggleMediaControls() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    /**
     * targetState is set first, so when the player is not yet playable, a prepared or
     * surface-changed callback starts it later.
     */
    public void start() {
        targetState = STATE_PLAYING;

        if ((mediaPlayer != null) && isInPlaybackState()) {
            // After completion the media is loaded again. currentState is not changed here. A load
            // failure is reported through the error listener.
            if (currentState == STATE_COMPLETED) {
                // After completion, the media is loaded again rather than started.
                try {
                    mediaPlayer.load();
                } catch (IOException ex) {
                    Logger.warning(TAG, "Unable to reload content", ex);
                    internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } else {
                mediaPlayer.start();
                currentState = STATE_PLAYING;
            }
        }
    }

    /**
     * targetState becomes PAUSED even without a player, so a later prepare does not start
     * playback.
     */
    public void pause() {
        if ((mediaPlayer != null) && isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = STATE_PAUSED;
            }
        }

        targetState = STATE_PAUSED;
    }

    public void setMute(boolean mute) {
        if (mediaPlayer != null) {
            mediaPlayer.setRendererEnabled(mute);
        }
    }

    public boolean getMute() {
        boolean result = false;

        if (mediaPlayer != null) {
            result = mediaPlayer.isReady();
        }

        return result;
    }

    /**
     * Returns -1 outside a playback state.
     */
    public long getDuration() {
        long result = -1;

        if ((mediaPlayer != null) && isInPlaybackState()) {
            result = mediaPlayer.getBufferedDuration();
        }

        return result;
    }

    /**
     * Returns 0 outside a playback state.
     */
    public long getCurrentPosition() {
        long result = 0;

        if ((mediaPlayer != null) && isInPlaybackState()) {
            result = mediaPlayer.getCurrentPosition();
        }

        return result;
    }

    public TimeRange getTimeRange() {
        if (mediaPlayer == null) {
            return null;
        } else {
            return mediaPlayer.getTimeRange();
        }
    }

    public boolean isPlaying() {
        return ((mediaPlayer != null) && isInPlaybackState()
                && mediaPlayer.isPlaying());
    }

    /**
     * Returns 0 when there is no player. Otherwise it returns the last buffering update.
     */
    public int getBufferPercentage() {
        return (mediaPlayer != null) ? bufferPercentage : 0;
    }

    /**
     * For example, when currentState is ERROR and stateErrorCheck is false, this returns true as
     * long as a player exists.
     */
    protected boolean isInPlaybackState() {
        boolean errorCheck = true;

        if (stateErrorCheck) {

            errorCheck = (currentState != STATE_ERROR);
        }
        return ((mediaPlayer != null) && errorCheck && (currentState != STATE_IDLE)
                && (currentState != STATE_PREPARING));
    }

    /**
     * Without a known id, creates a temporary player only to read its session id, then releases
     * it. The id is cached, so this happens once.
     */
    public int getAudioSessionId() {
        if (audioSessionId == 0) {
            LogicaPlayer player = new LogicaPlayer();

            audioSessionId = player.getAudioSessionId();
            player.release();
        }

        return audioSessionId;
    }

    /**
     * Works with the prepared callback: a pending start runs once the surface reaches the video's
     * size.
     */
    @Override
    public void onSurfaceChanged(VideoLayer view, int width, int height) {
        if (view.equals(renderView)) {
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = renderView.matchesVideoSize(width, height);

            if ((mediaPlayer != null) && isValidState && hasValidSize) {
                start();
            }
        }
    }

    @Override
    public void onSurfaceCreated(VideoLayer view) {
        // Not forced, so a type 2 track that is already playing or can pause keeps its player.
        openMediaPlayer(false);
    }

    /**
     * A missing track or a type 1 track releases the player and clears targetState. Other types
     * keep the player across the loss of the surface.
     */
    @Override
    public void onSurfaceDestroyed(VideoLayer view) {
        // after we return from this we can't use the surface any more
        if (mediaController != null) {
            mediaController.hide();
        }

        if (track == null) {
            release(true);
        } else if (track.getType() == 1) {
            release(true);
        }
    }

    /**
     * Returns false when not in a playback state or when there is no controller, so the touch
     * passes on. Controls toggle on ACTION_UP only.
     */
    @Override
    public boolean onTouch(VideoLayer view, MotionEvent event) {
        boolean result = true;

        if (view.equals(renderView)) {
            if (isInPlaybackState() && (mediaController != null)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        toggleMediaControls();
                        break;
                    default:
                        break;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * コンテンツのシークタイム範囲をセットします。
     *
     * @param timeRange タイムレンジ
     */
    public void setExtractTimeRange(TimeRange timeRange) {
        // Applied at once to a live player and reused for every player opened later.
        this.timeRange = timeRange;

        if (mediaPlayer != null) {
            mediaPlayer.setTimeRange(timeRange);
        }
    }

    /**
     * シークタイム範囲を取得
     *
     * @return タイムレンジ
     * @see #setExtractTimeRange
     */
    public TimeRange getExtractTimeRange() {
        // While a player exists, this returns its requested range instead of the stored value.
        if (mediaPlayer != null) {
            return mediaPlayer.getRequestedTimeRange();
        }
        return timeRange;
    }

    private static final String TAG = VideoView.class.getSimpleName();
}
