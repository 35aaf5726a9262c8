/*
 * Wraps an android.media.MediaPlayer as a VideoPlayer. The constructor registers the wrapper for
 * each MediaPlayer callback it implements; control calls go straight to the MediaPlayer, while the
 * preparing, buffering, ready and ended states and the prepared and completion notices are posted
 * through the handler, and buffering, seek, error, size and info callbacks reach listeners on the
 * calling thread. onPrepared marks the player prepared, polls position and starts playback when
 * play-when-ready is set, and updatePosition, polled by the caller, derives the timeline from the
 * duration. setDataSource keeps its arguments so reload can reset and prepare the same source
 * again.
 */
package jp.melrovio.logica.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import jp.melrovio.logica.media.TimeRange;

/**
 * Wrapper for the framework {@link MediaPlayer} that turns it into a {@link VideoPlayer}.
 */
public class PlatformPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
                                       MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
                                       MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
                                       VideoPlayer {

    private static final String TAG = PlatformPlayer.class.getSimpleName();

    private MediaPlayer player;

    private final Handler handler;

    private Context context;
    private Uri uri;
    private Map<String, String> headers;
    /**
     * Consulted when preparation finishes to decide whether to start; setPlayWhenReady only stores
     * it, so a change after preparation neither starts nor pauses playback.
     */
    private boolean playWhenReady = true;
    private boolean playRequested;
    private int streamType;
    private boolean prepared;
    private int bufferedPercent;
    private boolean muted;
    private long currentPosition;
    private long duration;
    private long pendingSeekPosition = 0;
    /**
     * While set, seekTo stores the target in pendingSeekPosition instead of calling the player.
     */
    private boolean seekDeferred = false;
    /**
     * Restored by setMuted(false); muting sets both channels to 0 without changing these.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private PositionListener positionListener;
    private BufferingListener bufferingListener;
    private CompletionListener completionListener;
    private SeekListener seekListener;
    private PreparedListener preparedListener;
    private ErrorListener errorListener;
    private StateListener stateListener;
    private VideoSizeListener videoSizeListener;
    private TimelineListener timelineListener;
    private TimeRange timeline;

    public PlatformPlayer( MediaPlayer player, Handler handler, int streamType ) {
        this.player = player;

        this.player.setOnBufferingUpdateListener( this );
        this.player.setOnCompletionListener( this );
        this.player.setOnPreparedListener( this );
        this.player.setOnSeekCompleteListener( this );
        this.player.setOnErrorListener( this );
        this.player.setOnVideoSizeChangedListener( this );

        this.player.setOnInfoListener( this );

        this.handler = handler;
        this.streamType = streamType;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public long getDuration() {
        // Before preparation the MediaPlayer is not queried and the cached value is returned, 0
        // initially.
        if ( prepared ) {
            duration = player.getDuration();
        }

        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if ( prepared ) {
            currentPosition = player.getCurrentPosition();
        }

        return currentPosition;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public boolean isLive() {
        // Uses the cached fields: prepared, position 3000 and duration 0 is live, while duration
        // 90000 is not.
        return ( currentPosition >= 0 ) && ( duration <= 0 ) && prepared;
    }

    @Override
    public void setSurface( Surface surface ) {
        // A null surface is passed on to detach output; a non-null surface that is no longer valid
        // is ignored.
        if ( ( surface == null ) || surface.isValid() ) {
            player.setSurface( surface );
        }
    }

    @Override
    public void setDataSource( Context context, Uri uri, Map<String, String> headers ) throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        // Kept so reload can set the same source again after reset.
        this.context = context;
        this.uri = uri;
        this.headers = headers;

        player.setDataSource( context, uri, headers );
    }

    @Override
    public void reset() {
        prepared = false;
        bufferedPercent = 0;
        playRequested = false;

        player.reset();
    }

    @Override
    public void release() {
        prepared = false;
        bufferedPercent = 0;
        playRequested = false;
        context = null;
        uri = null;
        headers = null;

        player.release();
        // player is null from here on; setAudioSessionId checks for this and throws
        // IllegalStateException.
        player = null;
    }

    @Override
    public void seekTo( long ms ) throws IllegalStateException {
        if ( seekDeferred ) {
            pendingSeekPosition = ms;
        }
        else {
            // MediaPlayer.seekTo takes an int, so the cast keeps only the low 32 bits and a target
            // above 2147483647 ms wraps.
            player.seekTo( (int)ms );
        }
    }

    @Override
    public boolean isPlaying() throws IllegalStateException {
        return player.isPlaying();
    }

    @Override
    public void setDisplay( SurfaceHolder holder ) {
        player.setDisplay( holder );
    }

    @Override
    public void prepareAsync( long offsetMs ) throws IllegalStateException {
        // The preparing state is posted, so the listener sees it after this call returns; without
        // a handler or StateListener nothing is sent.
        if ( ( handler != null ) && ( stateListener != null ) ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    // 2: preparing
                    stateListener.onStateChanged( PlatformPlayer.this, getPlayWhenReady(), 2 );
                }
            } );
        }

        player.prepareAsync();
    }

    public void prepareSync( long offsetMs ) throws IllegalStateException, IOException {
        if ( ( handler != null ) && ( stateListener != null ) ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    // 2: preparing
                    stateListener.onStateChanged( PlatformPlayer.this, getPlayWhenReady(), 2 );
                }
            } );
        }

        // prepare blocks until the source is prepared or throws, while the preparing event still
        // arrives later through the handler.
        player.prepare();
    }

    @Override
    public TimeRange getTimeline() {
        return timeline;
    }

    @Override
    public void setPlayWhenReady( boolean playWhenReady ) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public void setLooping( boolean looping ) {
        player.setLooping( looping );
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setMuted( boolean muted ) {
        if ( muted ) {
            player.setVolume( 0f, 0f );
        }
        else {
            player.setVolume( leftVolume, rightVolume );
        }

        this.muted = muted;
    }

    @Override
    public void setScreenOnWhilePlaying( boolean on ) {
        player.setScreenOnWhilePlaying( on );
    }

    public void setAudioSessionId( int sessionId ) throws IllegalStateException, IllegalArgumentException {
        if ( player == null ) {
            throw new IllegalStateException();
        }

        player.setAudioSessionId( sessionId );
    }

    public void getAudioSessionId() {
        player.getAudioSessionId();
    }

    @Override
    public void setStreamType( int streamType ) {
        player.setAudioStreamType( streamType );
    }

    @Override
    public void setBufferingListener( BufferingListener listener ) {
        bufferingListener = listener;
    }

    @Override
    public void onBufferingUpdate( MediaPlayer player, int percent ) {
        // Cached for getBufferedPercentage between callbacks; the listener is called directly, not
        // posted.
        bufferedPercent = percent;

        if ( bufferingListener != null ) {
            bufferingListener.onBufferingUpdate( this, percent );
        }
    }

    @Override
    public void setSeekListener( SeekListener listener ) {
        seekListener = listener;
    }

    @Override
    public void onSeekComplete( MediaPlayer player ) {
        if ( seekListener != null ) {
            seekListener.onSeekComplete( this );
        }
    }

    @Override
    public void setCompletionListener( CompletionListener listener ) {
        completionListener = listener;
    }

    @Override
    public void onCompletion( MediaPlayer player ) {
        // Without a handler completion produces no callbacks; with one, the CompletionListener
        // runs before state 5, both on the handler's thread.
        if ( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    if ( completionListener != null ) {
                        completionListener.onCompletion( PlatformPlayer.this );
                    }

                    if ( stateListener != null ) {
                        // 5: ended
                        stateListener.onStateChanged( PlatformPlayer.this, getPlayWhenReady(), 5 );
                    }
                }
            } );
        }
    }

    @Override
    public void setPreparedListener( PreparedListener listener ) {
        preparedListener = listener;
    }

    @Override
    public void onPrepared( MediaPlayer player ) {
        // Set before updatePosition so the getters query the player from now on; updatePosition
        // fires timeline and position listeners synchronously, ahead of the posted onPrepared.
        prepared = true;

        updatePosition();

        // Playback starts here on the callback thread, before listeners learn of readiness.
        if ( getPlayWhenReady() ) {
            playRequested = true;
            start();
        }

        if ( handler != null ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    if ( preparedListener != null ) {
                        preparedListener.onPrepared( PlatformPlayer.this );
                    }

                    if ( stateListener != null ) {
                        // 4: ready
                        stateListener.onStateChanged( PlatformPlayer.this, getPlayWhenReady(), 4 );
                    }
                }
            } );
        }
    }

    @Override
    public void setErrorListener( ErrorListener listener ) {
        errorListener = listener;
    }

    @Override
    public boolean onError( MediaPlayer player, int what, int extra ) {
        // With no listener false is returned, which under MediaPlayer's contract leads it to call
        // onCompletion as well.
        return ( errorListener != null ) ? errorListener.onError( this, what, extra ) : false;
    }

    @Override
    public void setVideoSizeListener( VideoSizeListener listener ) {
        videoSizeListener = listener;
    }

    @Override
    public void onVideoSizeChanged( MediaPlayer player, int width, int height ) {
        if ( videoSizeListener != null ) {
            // MediaPlayer reports only width and height, so rotation 0 and pixel ratio 1.0 are
            // supplied.
            videoSizeListener.onVideoSizeChanged( this, width, height, 0, 1.0f );
        }
    }

    @Override
    public void setStateListener( StateListener listener ) {
        stateListener = listener;
    }

    @Override
    public boolean onInfo( MediaPlayer player, int what, int extra ) {
        switch ( what ) {
        // Only buffering start and end become posted states 3 and 4; other codes produce no state
        // event.
        case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
            if ( ( handler != null ) && ( stateListener != null ) ) {
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        // 3: buffering
                        stateListener.onStateChanged( PlatformPlayer.this, getPlayWhenReady(), 3 );
                    }
                } );
            }

            break;
        case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
            if ( ( handler != null ) && ( stateListener != null ) ) {
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        // 4: ready
                        stateListener.onStateChanged( PlatformPlayer.this, getPlayWhenReady(), 4 );
                    }
                } );
            }

            break;
        }

        // Every code, including the two above, is also passed synchronously to
        // StateListener.onInfo, whose result tells MediaPlayer whether it was handled.
        return ( stateListener != null ) ? stateListener.onInfo( this, what, extra ) : false;
    }

    @Override
    public void setPositionListener( PositionListener listener ) {
        positionListener = listener;
    }

    @Override
    public void setTimelineListener( TimelineListener listener ) {
        timelineListener = listener;
    }

    @Override
    public void updatePosition() {
        boolean notify = false;

        // Unlike the getters, this queries the MediaPlayer regardless of prepared. A new duration
        // rebuilds the timeline, e.g. 90000 gives TimeRange(0, 0, 90000000), and the
        // TimelineListener hears it before the position notice; a duration already stored by
        // getDuration is not seen as a change.
        long newDuration = player.getDuration();

        if ( newDuration != duration ) {
            duration = newDuration;
            timeline = new TimeRange( 0, 0, duration * 1000 );

            if ( timelineListener != null ) {
                timelineListener.onTimelineChanged( this, timeline );
            }

            notify = true;
        }

        long newPosition = player.getCurrentPosition();

        if ( currentPosition != newPosition ) {
            currentPosition = newPosition;
            notify = true;
        }

        // A single onPositionChanged covers a change of duration, position or both.
        if ( ( notify ) && ( positionListener != null ) ) {
            positionListener.onPositionChanged( this, currentPosition, duration );
        }
    }

    @Override
    public void reload() throws IllegalStateException, IOException {
        // Resets, sets the kept context, uri and headers on the MediaPlayer directly, then
        // prepares blocking from 0; it needs an earlier setDataSource and an unreleased player.
        reset();
        player.setDataSource( context, uri, headers );
        prepareSync( 0 );
    }
}
