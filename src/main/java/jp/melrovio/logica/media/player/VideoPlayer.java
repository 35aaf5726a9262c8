package jp.melrovio.logica.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import jp.melrovio.logica.media.TimeRange;

/**
 * Plays an audio and/or video stream.
 */
public interface VideoPlayer {

    Context getContext();

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    /**
     * Milliseconds. ExoPlayerAdapter reports 0 when the duration is unknown.
     */
    long getDuration();

    /**
     * Milliseconds. ExoPlayerAdapter may return -1 when the position is unknown.
     */
    long getCurrentPosition();

    /**
     * Returns the percentage to which the content is buffered.
     *
     * @return the percentage buffered
     */
    int getBufferedPercentage();

    boolean isLive();

    void reset();

    void release();

    /**
     * Target in milliseconds. PlatformPlayer narrows it to int.
     */
    void seekTo( long ms ) throws IllegalStateException;

    boolean isPlaying() throws IllegalStateException;

    void setVideoSizeListener( VideoSizeListener listener );

    /**
     * Null detaches video output.
     */
    void setSurface( Surface surface );

    void setDisplay( SurfaceHolder holder );

    void setDataSource( Context context, Uri uri, Map<String, String> headers ) throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException;

    /**
     * offsetMs is the start position in milliseconds. ExoPlayerAdapter applies it at the first
     * ready state; PlatformPlayer does not use it.
     */
    void prepareAsync( long offsetMs ) throws IllegalStateException;

    /**
     * Returns the media timeline.
     *
     * @return the media timeline
     */
    TimeRange getTimeline();

    /**
     * Sets a flag to prevent or enable this player from playing the media when it is ready to do so.
     *
     * @param playWhenReady true if it should play when ready, false otherwise
     */
    void setPlayWhenReady( boolean playWhenReady );

    /**
     * Returns a flag indicating if this player will play media when it is ready.
     *
     * @return true if it will play when ready, false otherwise
     */
    boolean getPlayWhenReady();

    int getVideoHeight();

    int getVideoWidth();

    void setLooping( boolean looping );

    boolean isMuted();

    void setMuted( boolean on );

    void setScreenOnWhilePlaying( boolean screenOn );

    void setStreamType( int streamType );

    void setBufferingListener( BufferingListener listener );

    void setCompletionListener( CompletionListener listener );

    void setErrorListener( ErrorListener listener );

    void setSeekListener( SeekListener listener );

    void setPositionListener( PositionListener listener );

    void setStateListener( StateListener listener );

    void setTimelineListener( TimelineListener listener );

    void setPreparedListener( PreparedListener listener );

    /**
     * Polls the backing player and notifies position, timeline or buffering listeners only for
     * values that changed.
     */
    void updatePosition();

    /**
     * PlatformPlayer resets and prepares its saved source again. ExoPlayerAdapter only re-fires
     * onPrepared if it is already prepared.
     */
    void reload() throws IllegalStateException, IOException;

    interface BufferingListener {

        /**
         * Invoked to communicate the percentage of the media that has been buffered.
         *
         * @param player the player for which buffering has been updated
         * @param percentage the percentage of the total media that has been buffered
         */
        void onBufferingUpdate( VideoPlayer player, int percentage );
    }

    interface CompletionListener {

        /**
         * Invoked when playback of a media source has completed.
         *
         * @param player the player for which playback has completed
         */
        void onCompletion( VideoPlayer player );
    }

    interface ErrorListener {

        /**
         * Invoked when an error occurs.
         *
         * @param player the player for which the error occurred
         * @param what the type of error
         * @param extra implementation-specific extra information
         * @return true if the error was handled
         */
        boolean onError( VideoPlayer player, int what, int extra );
    }

    /**
     * Both players call this only on a change, and overall carries the duration in milliseconds.
     */
    interface PositionListener {

        /**
         * Invoked to communicate the playback position.
         *
         * @param player the player for which the position has changed
         * @param position the playback position
         */
        void onPositionChanged( VideoPlayer player, long position, long overall );
    }

    interface PreparedListener {

        /**
         * Invoked when a media source has been prepared.
         *
         * @param player the player which has been prepared
         */
        void onPrepared( VideoPlayer player );
    }

    interface SeekListener {

        /**
         * Invoked when any seek operation has completed.
         *
         * @param player the player for which the seek was completed.
         */
        void onSeekComplete( VideoPlayer player );
    }

    /**
     * newState uses 1 to 5, where 2 is preparing, 3 buffering, 4 ready and 5 ended. PlatformPlayer
     * posts these through its handler; ExoPlayerAdapter calls the listener directly.
     */
    interface StateListener {

        /**
         * Invoked when the state of the player changes.
         *
         * @param player the player for which the state has changed
         * @param playWhenReady whether the player should play once ready
         * @param newState the state to which the player has changed
         */
        void onStateChanged( VideoPlayer player, boolean playWhenReady, int newState );

        /**
         * Invoked when an informational event occurs.
         *
         * @param player the player for which the information event occurred
         * @param what the type of informational event
         * @param extra implementation-specific extra information
         * @return true if the event was handled
         */
        boolean onInfo( VideoPlayer player, int what, int extra );
    }

    interface TimelineListener {

        /**
         * Invoked when the media timeline changes.
         *
         * @param player the player for which the timeline has changed
         * @param timeline the new media timeline
         */
        void onTimelineChanged( VideoPlayer player, TimeRange timeline );
    }

    /**
     * PlatformPlayer always reports rotation 0 and pixel ratio 1.0.
     */
    interface VideoSizeListener {

        /**
         * Invoked when the size of the video changes.
         *
         * @param player the player to which video has been set
         * @param width the video width
         * @param height the video height
         * @param unappliedRotationDegrees the rotation of the video in degrees
         * @param pixelWidthHeightRatio the width to height ratio of each pixel
         */
        void onVideoSizeChanged( VideoPlayer player, int width, int height, int unappliedRotationDegrees,
                                 float pixelWidthHeightRatio );
    }
}
