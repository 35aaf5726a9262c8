/*
 * Adapts an ExoPlayerWrapper to the VideoPlayer interface. The constructor turns on
 * play-when-ready and registers the adapter for the wrapper's size, playback, cue and timeline
 * callbacks, and playback calls are forwarded to the wrapper or its player control. prepareSync
 * either seeks directly or, before the first ready state, parks the offset in deferredSeek and
 * starts preparation; onStateChanged later issues that seek, marks the adapter prepared and
 * translates wrapper states into the numbers sent to the StateListener. updatePosition is polled
 * by the caller and notifies position and buffering listeners only when cached values change.
 */
package jp.melrovio.logica.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.melrovio.logica.media.TimeRange;
import jp.melrovio.logica.media.player.exo.ExoPlayerWrapper;
import jp.melrovio.logica.media.util.Logger;

/**
 * {@link VideoPlayer} backed by an {@link ExoPlayerWrapper}.
 */
public class ExoPlayerAdapter implements ExoPlayerWrapper.ExoStateListener,
                                         ExoPlayerWrapper.ExoCueListener, ExoPlayerWrapper.ExoPlaybackListener,
                                         ExoPlayerWrapper.ExoTimelineListener, ExoPlayerWrapper.ExoVideoSizeListener,
                                         VideoPlayer {

    private static final String TAG = ExoPlayerAdapter.class.getSimpleName();

    /**
     * Shared by all instances for log timestamps; the US locale and the two fixed fraction digits
     * set below make 1234 ms print as "1.23".
     */
    private static final NumberFormat timeFormat = NumberFormat.getInstance( Locale.US );

    static {
        timeFormat.setMinimumFractionDigits( 2 );
        timeFormat.setMaximumFractionDigits( 2 );
    }

    private ExoPlayerWrapper exoPlayer;

    private long startElapsedMs;
    public int videoWidth;
    public int videoHeight;
    public int rotation;
    public float pixelRatio;
    private long currentPosition;
    private long duration;
    private int bufferedPercentage;
    private boolean completed;
    private boolean stopped;
    private Throwable lastError;

    private TimeRange timeline;

    private Context context;
    private long lastSeekPosition;

    private boolean pendingPlay = false;

    private CompletionListener completionListener;
    private SeekListener seekListener;
    private PreparedListener preparedListener;
    private BufferingListener bufferingListener;
    private ErrorListener errorListener;
    private StateListener stateListener;
    private VideoSizeListener videoSizeListener;
    private PositionListener positionListener;
    private TimelineListener timelineListener;

    /**
     * Offset waiting for the first ready state, -1 meaning none; prepareSync stores it and
     * onStateChanged resets it to -1 when it issues the seek.
     */
    private long deferredSeek = -1L;
    /**
     * Set on the first ready state seen without a positive deferredSeek; decides whether
     * prepareSync seeks directly and whether reload only repeats onPrepared.
     */
    private boolean prepared = false;

    private long samples[] = new long[4];

    public ExoPlayerAdapter( Context context, ExoPlayerWrapper player ) {
        this.context = context;
        this.exoPlayer = player;

        exoPlayer.setPlayWhenReady( true );
        exoPlayer.addListener( (ExoPlayerWrapper.ExoVideoSizeListener)this );
        exoPlayer.addListener( (ExoPlayerWrapper.ExoPlaybackListener)this );
        exoPlayer.addListener( (ExoPlayerWrapper.ExoCueListener)this );
        exoPlayer.addListener( (ExoPlayerWrapper.ExoTimelineListener)this );
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void start() {
        exoPlayer.getPlayerControl().start();
    }

    @Override
    public void pause() {
        exoPlayer.getPlayerControl().pause();
    }

    @Override
    public long getDuration() {
        // An unknown duration (-1 from the wrapper) is returned as 0, whereas getCurrentPosition
        // passes -1 through; both getters also overwrite the cached fields that updatePosition
        // compares against.
        if ( exoPlayer.getDuration() == -1L ) {
            duration = 0;
        }
        else {
            duration = exoPlayer.getDuration();
        }

        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if ( exoPlayer.getCurrentPosition() == -1L ) {
            currentPosition = -1;
        }
        else {
            currentPosition = exoPlayer.getCurrentPosition();
        }

        return currentPosition;
    }

    @Override
    public int getBufferedPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public boolean isLive() {
        return exoPlayer.isLive();
    }

    @Override
    public void setSurface( Surface surface ) {
        exoPlayer.setSurface( surface );
    }

    @Override
    public void setDataSource( Context context, Uri uri, Map<String, String> headers ) {
    }

    @Override
    public void reset() {
        // Only stopped is cleared and the wrapper released; the wrapper reference, prepared and
        // deferredSeek keep their values.
        stopped = false;
        exoPlayer.release();
    }

    @Override
    public void release() {
        stopped = false;
        lastError = null;
        videoHeight = 0;
        videoWidth = 0;

        // Listeners are detached and the surface cleared before release; afterwards exoPlayer is
        // null, so methods that forward to it must not be called again.
        exoPlayer.removeListener( this );
        exoPlayer.setSurface( (Surface)null );
        exoPlayer.release();
        exoPlayer = null;
    }

    @Override
    public void seekTo( long ms ) {
        // The deferred seek from onStateChanged also goes through here, so it is recorded too.
        lastSeekPosition = ms;
        exoPlayer.seekTo( ms );
    }

    // Also reports playing while a play request is pending
    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayerControl().isPlaying() || pendingPlay;
    }

    @Override
    public void setDisplay( SurfaceHolder holder ) {
        if ( holder == null ) {
            setSurface( (Surface)null );
        }
        else {
            setSurface( holder.getSurface() );
        }
    }

    @Override
    public void prepareAsync( long offsetMs ) {
        try {
            // An IOException is printed and swallowed, so callers of prepareAsync never see it.
            prepareSync( offsetMs );
        }
        catch ( IOException ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * completed is cleared on each call. A prepared wrapper gets a plain seek; otherwise the
     * offset is parked in deferredSeek and applied when onStateChanged sees the first ready state.
     * With a null wrapper, after release, nothing happens.
     */
    public void prepareSync( long offsetMs ) throws IllegalStateException, IOException {
        completed = false;

        if ( exoPlayer != null ) {
            if ( prepared ) {
                exoPlayer.seekTo( offsetMs );
            }
            else {
                deferredSeek = offsetMs;
                exoPlayer.prepare();
            }
        }
    }

    @Override
    public TimeRange getTimeline() {
        return timeline;
    }

    @Override
    public void setPlayWhenReady( boolean playWhenReady ) {
        exoPlayer.setPlayWhenReady( playWhenReady );
    }

    @Override
    public boolean getPlayWhenReady() {
        // A pending play request counts as play-when-ready, as in isPlaying.
        return exoPlayer.getPlayWhenReady() || pendingPlay;
    }

    @Override
    public void setStreamType( int streamType ) {
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public void setLooping( boolean looping ) {

    }

    @Override
    public boolean isMuted() {
        return exoPlayer.isMuted();
    }

    @Override
    public void setMuted( boolean muted ) {
        exoPlayer.setMuted( muted );
    }

    @Override
    public void setScreenOnWhilePlaying( boolean on ) {
    }

    @Override
    public void setBufferingListener( BufferingListener listener ) {
        bufferingListener = listener;
    }

    @Override
    public void setCompletionListener( CompletionListener listener ) {
        completionListener = listener;
    }

    @Override
    public void setSeekListener( SeekListener listener ) {
        seekListener = listener;
    }

    @Override
    public void setPreparedListener( PreparedListener listener ) {
        preparedListener = listener;
    }

    @Override
    public void setErrorListener( ErrorListener listener ) {
        errorListener = listener;
    }

    @Override
    public void setVideoSizeListener( VideoSizeListener listener ) {
        videoSizeListener = listener;
    }

    @Override
    public void setStateListener( StateListener listener ) {
        stateListener = listener;
    }

    @Override
    public void setPositionListener( PositionListener listener ) {
        positionListener = listener;
    }

    @Override
    public void setTimelineListener( TimelineListener listener ) {
        timelineListener = listener;
    }

    private final void logEvent( String msg, String subMsg ) {
        Logger.debug( TAG, msg + "[" + getElapsedTime() + ", " + subMsg + "]" );
    }

    // Internal methods

    private String getElapsedTime() {
        return formatSeconds( SystemClock.elapsedRealtime() - startElapsedMs );
    }

    private String formatSeconds( long miliSeconds ) {
        return timeFormat.format( miliSeconds / 1000.0f );
    }

    @Override
    public void onStateChanged( boolean playWhenReady, int playbackState ) {
        logEvent( "stateChanged", playWhenReady + " state:" + playbackState );

        // A pending play request counts as play-when-ready both for the size re-announcement below
        // and for the value passed to the StateListener.
        if ( pendingPlay ) {
            playWhenReady = true;
        }

        if ( ( playWhenReady || ( playbackState == ExoPlayer.STATE_READY ) ) && !prepared ) {
            // Before preparation completes, the cached size is re-sent while a deferred offset is
            // still set and onVideoSizeChanged has supplied a nonzero pixel ratio; once the
            // deferred seek is issued deferredSeek is -1 and this stops.
            if ( ( videoSizeListener != null ) && ( getVideoWidth() != -1 ) && ( getVideoHeight() != -1 ) && ( deferredSeek != -1L ) && ( pixelRatio != 0 ) ) {
                videoSizeListener.onVideoSizeChanged( this, getVideoWidth(), getVideoHeight(), rotation, pixelRatio );
            }
        }

        // First time in state 4 without a pending seek counts as prepared
        if ( ( playbackState == ExoPlayer.STATE_READY ) && !prepared ) {
            // Example: prepareSync(5000) gives a first ready that only issues seekTo(5000) with no
            // events; the next ready sets prepared and fires onPrepared, onSeekComplete and state
            // 4. An offset of 0 is prepared on the first ready.
            if ( deferredSeek <= 0L ) {
                prepared = true;

                if ( preparedListener != null ) {
                    preparedListener.onPrepared( this );
                }
            }
        }

        // Wrapper states become 1 idle, 2 preparing, 3 buffering, 4 ready and 5 for the end case,
        // the same numbers PlatformPlayer posts for preparing, buffering, ready and ended; 0
        // leaves the state unreported.
        int eventState = 0;

        boolean handled = false;

        switch ( playbackState ) {
        case ExoPlayer.STATE_IDLE:
            eventState = 1;

            break;
        case ExoPlayer.STATE_PREPARING:
            eventState = 2;

            break;
        case ExoPlayer.STATE_BUFFERING:
            eventState = 3;

            break;
        case ExoPlayer.STATE_READY:
            eventState = 4;

            if ( deferredSeek > 0L ) {
                long position = deferredSeek;

                deferredSeek = -1L;

                seekTo( position );

                // Suppresses state 4 for this ready, since it only triggers the deferred seek.
                handled = true;
            }
            else {
                // Each ready state not consumed by a deferred seek is reported as a completed
                // seek, including the one that ends preparation.
                if ( seekListener != null ) {
                    seekListener.onSeekComplete( this );
                }
            }

            break;
        case 5:
            eventState = 5;

            // The player control is paused and completed set before the CompletionListener runs.
            exoPlayer.getPlayerControl().pause();

            completed = true;

            if ( completionListener != null ) {
                completionListener.onCompletion( this );
            }

            break;
        default:
            break;
        }

        if ( stateListener != null ) {
            if ( !handled && ( eventState != 0 ) ) {
                stateListener.onStateChanged( this, playWhenReady, eventState );
            }
        }
    }

    @Override
    public void updatePosition() {
        boolean notify = false;

        // A -1 from the wrapper leaves the cached value untouched instead of counting as a change.
        // Example: cached position 1000 and duration 60000, wrapper now gives 1200 and 60000, so
        // one onPositionChanged(1200, 60000) is sent.
        if ( exoPlayer.getDuration() != -1L ) {
            long newDuration = exoPlayer.getDuration();

            if ( newDuration != duration ) {
                duration = newDuration;
                notify = true;
            }
        }

        if ( exoPlayer.getCurrentPosition() != -1L ) {
            long newPosition = exoPlayer.getCurrentPosition();

            if ( currentPosition != newPosition ) {
                currentPosition = newPosition;
                notify = true;
            }
        }

        // phase 1 : check if can send event
        if ( notify ) {
            if ( positionListener != null ) {
                positionListener.onPositionChanged( this, currentPosition, duration );
            }
        }

        // phase 2 : check buffer update
        int newBufferedPercentage = exoPlayer.getBufferedPercentage();

        // Compared independently, so a buffer change alone fires onBufferingUpdate without a
        // position event.
        if ( bufferedPercentage != newBufferedPercentage ) {
            bufferedPercentage = newBufferedPercentage;

            if ( bufferingListener != null ) {
                bufferingListener.onBufferingUpdate( this, bufferedPercentage );
            }
        }
    }

    @Override
    public void onCues( List<Cue> cues ) {
    }

    @Override
    public void onError( Exception e ) {
        // The exception stays in lastError; the ErrorListener gets only MEDIA_ERROR_UNKNOWN with
        // extra 0, and its return value is ignored.
        lastError = e;
        if ( errorListener != null ) {
            errorListener.onError( this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0 );
        }
    }

    @Override
    public void onTimelineChanged( TimeRange timeline ) {
        this.timeline = timeline;
        if ( timelineListener != null ) {
            timelineListener.onTimelineChanged( this, timeline );
        }
    }

    @Override
    public void onVideoSizeChanged( int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio ) {
        // These cached values feed the size getters and the re-announcement check in
        // onStateChanged.
        videoWidth = width;
        videoHeight = height;
        rotation = unappliedRotationDegrees;
        pixelRatio = pixelWidthHeightRatio;
        if ( videoSizeListener != null ) {
            videoSizeListener.onVideoSizeChanged( this, width, height, rotation, pixelRatio );
        }
    }

    @Override
    public void reload() throws IllegalStateException, IOException {
        // Once prepared, reload only repeats onPrepared without touching the wrapper; otherwise it
        // prepares from offset 0, which counts as prepared on the first ready.
        if ( prepared ) {
            if ( preparedListener != null ) {
                preparedListener.onPrepared( this );
            }
        }
        else {
            prepareSync( 0L );
        }
    }
}
