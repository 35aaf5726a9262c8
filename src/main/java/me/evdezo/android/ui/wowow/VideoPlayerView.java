/*
 * Plays a stream through the player owned by PlayerManager and reports that playback to analytics,
 * a media tracker and a playback-history API. prepareStream gives the manager a media URL and a
 * DRM URL, and createPlayer attaches the player, the state listener and the resume point.
 * loadVideo builds the tracking media source and tracker; it must run before a tracker is
 * attached, because setLogicaTracker reads mediaSource. The state listener turns ExoPlayer state
 * changes into tracked states in playbackState and sends events, timer starts and stops, and
 * reports. dismiss pauses, releases and reports, and that report's response clears player, tracker
 * and source, after which the progress getters return the saved values.
 */
package me.evdezo.android.ui.wowow;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import rx.Subscriber;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.melrovio.logica.analytics.LogicaTracker;

import me.evdezo.android.R;
import me.evdezo.android.data.api.PlaybackApi;
import me.evdezo.android.data.model.json.Topic;
import me.evdezo.android.data.model.json.logica.LogParams;
import me.evdezo.android.utils.AnalyticsTracker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the stream player. Each player state change goes to AnalyticsTracker, to the media tracker
 * and, on pause or end, to a playback report. getCurrentTimeMs and getDurationTimeMs serve the ProgressSource
 * interface.
 */
public class VideoPlayerView extends RelativeLayout implements jp.melrovio.logica.media.PlaybackTracker.ProgressSource {

    @Bind(R.id.player_view)
    CustomSimpleExoPlayerView playerView;
    @Bind(R.id.movie_start)
    ImageView startView;
    @Bind(R.id.progress_movie)
    ProgressBar progressBar;
    @Bind(R.id.out_of_preview_period_warning)
    View outOfPreviewPeriodWarning;
    @Bind(R.id.message)
    TextView warningMessage;
    @Bind(R.id.preview_period_text)
    TextView previewPeriodText;
    /**
     * Shared per-context owner of the player: createPlayer takes the player from it, isAuthorized
     * asks it for a source, and dismiss releases it.
     */
    private PlayerManager playerManager;
    private SimpleExoPlayer player;
    private VideoLoadedListener videoLoadedListener;
    private VideoControllerListener videoControllerListener;
    /**
     * prepared becomes true on the first READY, and ended is set by ENDED and cleared by the next
     * READY, which then runs the first-ready branch again.
     */
    private boolean prepared;
    /**
     * Holds playWhenReady from the last state change that produced a tracked state, so PLAY and
     * PAUSE fire only on edges.
     */
    private boolean playing;
    private boolean ended;
    private Context context;
    private int topicId = 0;
    private boolean expandedState = false;
    // Tracked states: 4 loaded, 5 playing, 6 paused, 7 ended
    private int playbackState = 1;
    private jp.melrovio.logica.media.PlaybackTracker mediaTracker;
    private LogicaTracker tracker;
    private jp.melrovio.logica.media.MediaSource mediaSource;
    /**
     * Random UUID with its dashes removed (36 characters become 32), sent to the tracker as the
     * "piid" extra.
     */
    private String playSessionId;
    private int serviceId;
    /**
     * Both stay -1 until the report callback after dismiss saves the final position and duration,
     * which the progress getters return once player is null.
     */
    private long lastCurrentTimeMs = -1;
    private long lastDurationTimeMs = -1;
    /**
     * Start position in milliseconds, applied by createPlayer and, when a player exists, at once
     * by setResumePoint.
     */
    private long resumePoint;
    /**
     * Construction time; sendTrackingEvent sends the elapsed time since this, and teardown zeroes
     * it so later tracking events are dropped.
     */
    private long startTimeMs = 0;
    /**
     * Set by dismiss; tells the report callback to tear down player, tracker and source.
     */
    private boolean disposed = false;
    com.google.android.exoplayer2.ExoPlayer.EventListener playerEventListener = new com.google.android.exoplayer2.ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(com.google.android.exoplayer2.Timeline s, Object o) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray groups, com.google.android.exoplayer2.trackselection.TrackSelectionArray selections) {
        }

        @Override
        public void onLoadingChanged(boolean b) {
        }

        // Runs for every player state change, including a change of playWhenReady alone, so the
        // same state can arrive many times.
        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playState) {
            // The start button shows only while playback is not requested, whatever the player
            // state.
            if (playWhenReady) {
                startView.setVisibility(View.GONE);
            } else {
                startView.setVisibility(View.VISIBLE);
            }

            if (playState == ExoPlayer.STATE_READY) {
                if (videoLoadedListener != null) {
                    // The duration is passed in whole seconds: 95,500 ms gives 95.
                    videoLoadedListener.onLoaded((int) (player.getDuration() / 1000));
                }
            }

            final int second = getSecond();
            // Only state 4 (ended) reports a stop. Every other state, buffering included, reports resume
            // or pause from playWhenReady.
            if (playState == ExoPlayer.STATE_ENDED) {
                // Counts as stopped only when the position has reached the duration.
                final boolean isStopped = player.getDuration() <= player.getCurrentPosition();
                AnalyticsTracker.getInstance().trackStreamingStop(topicId, second, expandedState, isStopped);
            } else {
                AnalyticsTracker.getInstance().trackStreamingResumeOrPause(playWhenReady, topicId, second, expandedState);
            }

            // -1 means no tracked state came from this change; BUFFERING leaves it -1, so playing
            // and playbackState stay as they were.
            int newState = -1;
            switch (playState) {
                case ExoPlayer.STATE_IDLE:
                    newState = 1;
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    break;
                case ExoPlayer.STATE_READY:
                    // Already prepared and not ended: PLAY fires only on a paused-to-playing edge,
                    // and PAUSE plus a report only on a playing-to-paused edge.
                    if (prepared && !ended) {
                        if (playWhenReady) {
                            newState = 5;
                            if (!playing) {
                                sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.PLAY);
                                newState = 5;
                            }
                        } else {
                            newState = 6;
                            if (playing) {
                                sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.PAUSE);
                                sendPlaybackReport();
                                newState = 6;
                            }
                        }
                    } else {
                        // First READY after construction or after ENDED. LOADED fires only in the
                        // first case and sets playbackState to 4 at once, so a paused load makes
                        // no timer call. After an end, a replay with playWhenReady skips LOADED,
                        // clears ended, sends PLAY and yields 5.
                        prepared = true;
                        if (!ended) {
                            sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.LOADED);
                            newState = 4;
                            playbackState = 4;
                        }
                        ended = false;
                        if (playWhenReady) {
                            sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.PLAY);
                            sendPlaybackReport();
                            newState = 5;
                        }
                    }
                    break;
                case ExoPlayer.STATE_ENDED:
                    // ENDED always maps to 7, but END and the report are sent only when the
                    // previous tracked state was something other than 7.
                    newState = 7;
                    ended = true;
                    // This guard keeps END and its report from going out twice when state 4
                    // repeats.
                    if (playbackState != 7) {
                        sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.END);
                        sendPlaybackReport();
                        newState = 7;
                    }
                    break;
                default:
                    // Covers any playState not matched above, and sends PLAY or PAUSE only when
                    // playWhenReady differs from playing.
                    if (playWhenReady != playing) {
                        if (playWhenReady) {
                            newState = 5;
                            sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.PLAY);
                        } else {
                            newState = 6;
                            sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.PAUSE);
                            sendPlaybackReport();
                        }
                    }
            }
            if (newState != -1) {
                // Timer calls happen only on a real change of tracked state, so a repeated READY
                // in the same state neither restarts nor stops the timer. Example: paused (6) to
                // ended (7) calls stop(true).
                if(newState != playbackState) {
                    // The media tracker gets startTimer() on playing, stop(false) on pause and stop(true) on end.
                    if(newState == 5){
                        if (mediaTracker != null) mediaTracker.startTimer();
                    }else if(newState == 6 || newState == 7){
                        if (mediaTracker != null) mediaTracker.stop(newState != 6);
                    }
                }

                playing = playWhenReady;
                playbackState = newState;
            }
        }

        @Override
        public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
            // Only a toast is shown; no tracked state or report changes here.
            Toast.makeText(context, R.string.wowow_error_stream_player, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPositionDiscontinuity() {
            // A position jump that leaves the player buffering is logged as a seekbar move at the
            // new second.
            if (player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                AnalyticsTracker.getInstance().trackStreamingMoveSeekbar(topicId, getSecond(), expandedState);
            }
        }
    };
    CustomPlaybackControlView.VisibilityListener controllerVisibilityListener = new CustomPlaybackControlView.VisibilityListener() {
        @Override
        public void onVisibilityChange(int visibility) {
            // setVideoControllerListener must have been called before the controller first shows
            // or hides.
            videoControllerListener.onVisibilityChanged(visibility);
        }
    };

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The manager is fetched before initView, and startTimeMs is taken after the views are
        // built.
        playerManager = PlayerManager.getInstance(context);

        initView(context);
        startTimeMs = System.currentTimeMillis();
    }

    private void initView(Context context) {
        // Inflation attaches the layout to this view, so ButterKnife.bind can find the ids in this
        // hierarchy; setupListeners then needs playerView to be bound.
        LayoutInflater.from(context).inflate(R.layout.view_video_player, this, true);
        ButterKnife.bind(this);
        setupListeners();

        this.playerView.setSeekEventListener(new CustomPlaybackControlView.SeekEventListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // User drags on the seekbar produce SEEKSTART and SEEKEND, timed from startTimeMs
                // like all state events.
                sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.SEEKSTART);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.SEEKEND);
            }
        });
    }

    public void loadVideo(String url, LogParams params) {
        playSessionId = UUID.randomUUID().toString();
        if(playSessionId != null) {
            playSessionId = playSessionId.replaceAll("-", "");
        }

        // These entries become the media source's response headers, which the tracker takes as
        // extras and the report reads "udid" from; String.valueOf turns a null object into "null".
        Map<String, String> extraData = new HashMap<String, String>();
        extraData.put("dc", String.valueOf(params.getDc()));
        extraData.put("media_id", String.valueOf(params.getMediaId()));
        extraData.put("meta_id", String.valueOf(params.getMetaId()));
        extraData.put("udid", String.valueOf(params.getUdid()));
        extraData.put("uid", String.valueOf(params.getUid()));
        extraData.put("token", "YOUR_TRACKING_TOKEN");

        mediaSource = new jp.melrovio.logica.media.MediaSource(Uri.parse(url));

        // The local tracker is handed to setLogicaTracker, which stores it and builds the media
        // tracker from it and the mediaSource set above.
        LogicaTracker tracker = new LogicaTracker(context, "stats-collector.example");
        tracker.setSSL(true);
        mediaSource.setResponseHeaders(extraData);

        mediaSource.setLastPosition(0L);
        this.setLogicaTracker(tracker);
    }

    /**
     * This replaces any existing media tracker: the old one gets stop(true) and is dropped first.
     * Passing null leaves no media tracker, so tracking events are skipped. A non-null tracker
     * needs loadVideo to have set mediaSource.
     */
    public void setLogicaTracker(LogicaTracker tracker) {

        if (mediaTracker != null) {
            mediaTracker.stop(true);
            mediaTracker = null;
        }

        if (this.tracker != null) {
            this.tracker = null;
        }

        this.tracker = tracker;
        if (tracker != null) {
            mediaTracker = new jp.melrovio.logica.media.PlaybackTracker(tracker);
            // playSessionId is put into the tracker here, so loadVideo's new id must exist before
            // the tracker is attached.
            mediaTracker.putExtra("piid", playSessionId);
            mediaTracker.setExtras(mediaSource.getResponseHeaders());
            // Lets the tracker read position and duration through getCurrentTimeMs and
            // getDurationTimeMs.
            mediaTracker.setProgressSource(this);
        }

    }

    private void setupListeners() {
        playerView.setControllerVisibilityListener(controllerVisibilityListener);
        playerView.requestFocus();
    }

    private void sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent type) {
        this.sendTrackingEvent(type.getValue());
    }

    private void sendTrackingEvent(String type) {
        // Events are dropped when there is no tracker, after teardown has zeroed startTimeMs, or
        // when no time has elapsed; 2,500 ms after construction gives trackEvent(type, 2500).
        if (mediaTracker != null && startTimeMs > 0) {
            long duration = System.currentTimeMillis() - startTimeMs;
            if (duration > 0) mediaTracker.trackEvent(type, duration);
        }
    }

    public void updatePreviewWarning(int topicId) {
        WowowManager wowowManager = WowowManager.getInstance(getContext());
        Topic topic = wowowManager.getTopicById(topicId);
        // An unknown topic returns before anything changes, so the warning keeps its current
        // visibility.
        if (topic == null) {
            return;
        }
        // The message changes only for an ended or upcoming topic and otherwise keeps its current
        // text, while the period text is always updated.
        outOfPreviewPeriodWarning.setVisibility(View.VISIBLE);
        if (wowowManager.isEnded(topic)) {
            warningMessage.setText(R.string.wowow_preview_in_past);
        } else if (wowowManager.isUpcoming(topic)) {
            warningMessage.setText(
                    context.getString(R.string.wowow_preview_in_future, wowowManager.formatDate(topic.getStartDate())));
        }
        previewPeriodText.setText(
                getContext().getString(R.string.wowow_preview_period, wowowManager.formatPeriod(topic)));
    }

    public void dismiss() {
        // Does nothing unless the manager holds a source from prepareStream.
        if (!this.isAuthorized()) {
            return;
        }
        // Set before the report goes out, so the response to any report sent from now on runs the
        // teardown.
        disposed = true;
        this.pause();
        playerManager.release();
        if (mediaTracker != null) {
            // The media tracker stops as on a pause; DISPOSE and "dismiss" follow, then a report
            // whose response completes the teardown.
            mediaTracker.stop(false);
        }
        sendStateEvent(jp.melrovio.logica.media.PlaybackTracker.PlayerEvent.DISPOSE);
        sendTrackingEvent("dismiss");
        sendPlaybackReport();
    }

    public void setResumePoint(long resumePoint) {
        this.resumePoint = resumePoint;
        if (player != null) {
            // Seeks at once when a player exists; otherwise createPlayer applies the stored point
            // later.
            player.seekTo(player.getCurrentWindowIndex(), resumePoint);
        }
    }

    /**
     * Fetches a token on the io scheduler, then posts a history entry with the bearer token, the
     * user id twice, serviceId, the "udid" header, the tracker's psid, the position in ms and 1 or
     * 0 for ended. A token or network failure ends in the empty onError, so nothing is retried.
     */
    public void sendPlaybackReport() {
        final WowowManager wowowManager = WowowManager.getInstance(context);
        wowowManager.fetchToken()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        reportPlayback((String) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void reportPlayback(String token) {
                        PlaybackApi.getService().addHistory("Bearer " + token,
                                wowowManager.getVcmsUserId(),
                                wowowManager.getVcmsUserId(),
                                serviceId,
                                (String) mediaSource.getResponseHeaders().get("udid"),
                                mediaTracker.getPsid(),
                                player.getCurrentPosition(),
                                ended ? 1 : 0)
                        .enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                // Teardown runs only after dismiss, and the final position and
                                // duration are saved first so the progress getters keep returning
                                // them once player is null.
                                if (disposed && player != null) {
                                    lastCurrentTimeMs = player.getCurrentPosition();
                                    lastDurationTimeMs = player.getDuration();
                                    mediaTracker.reset();
                                    mediaTracker = null;
                                    mediaSource = null;
                                    player = null;
                                    startTimeMs = 0;
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable throwable) {
                                // Forwards to the subscriber's onError, which does nothing.
                                onError(throwable);
                            }
                        });
                    }
                });
    }

    /**
     * A stop is tracked only when getDuration() exceeds getCurrentPosition(). The listener is removed before pause, so this
     * pause produces no state events.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            if (player.getDuration() > player.getCurrentPosition()) {
                AnalyticsTracker.getInstance().trackStreamingStop(topicId, getSecond(), expandedState, false);
            }
            player.removeListener(playerEventListener);
        }
        // The view fields are cleared before the pause; the pause still reaches the player because
        // player is a separate field.
        ButterKnife.unbind(this);
        this.pause();
    }

    public void prepareStream(String mediaUrl, String drmUrl, int serviceId) {
        // serviceId is kept for later reports; the source must be set before createPlayer asks the
        // manager for a player.
        this.serviceId = serviceId;
        playerManager.setSource(mediaUrl, drmUrl);
        createPlayer();
    }

    public void createPlayer() {
        player = playerManager.getPlayer();
        // With no player the progress bar and start button keep their current visibility.
        if (player == null) {
            return;
        }
        playerView.setPlayer(player);
        player.addListener(playerEventListener);
        // resumePoint defaults to 0, so without setResumePoint playback starts at the beginning.
        player.seekTo(player.getCurrentWindowIndex(), resumePoint);

        progressBar.setVisibility(View.GONE);
        startView.setVisibility(View.VISIBLE);
    }

    public void setVideoLoadedListener(VideoLoadedListener videoLoadedListener) {
        this.videoLoadedListener = videoLoadedListener;
    }

    public void setVideoControllerListener(VideoControllerListener videoControllerListener) {
        this.videoControllerListener = videoControllerListener;
    }

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void seekTo(int sec) {
        if (player != null) {
            // Seconds become milliseconds: 90 gives 90,000.
            player.seekTo((long) (sec * 1000));
        }
    }

    public int getSecond() {
        if (player != null) {
            // The cast applies to the position before the division: 61,999 ms gives 61.
            return (int) player.getCurrentPosition() / 1000;
        } else {
            return 0;
        }
    }

    public void hideControls() {
        playerView.hideController();
    }

    public boolean isAuthorized() {
        return this.playerManager.hasSource();
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setExpandedState(boolean expandedState) {
        this.expandedState = expandedState;
    }

    @OnClick(R.id.movie_start)
    void onClickedStartButton() {
        play();
    }

    @Override
    public long getCurrentTimeMs() {
        // Returns the live position, else the value saved at teardown, else -1.
        return player != null ? player.getCurrentPosition() : lastCurrentTimeMs;
    }

    @Override
    public long getDurationTimeMs() {
        return player != null ? player.getDuration() : lastDurationTimeMs;
    }

    interface VideoLoadedListener {
        void onLoaded(int sec);
    }

    interface VideoControllerListener {
        void onVisibilityChanged(int visibility);
    }

}
