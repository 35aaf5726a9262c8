/*
 * Stacks the video SurfaceView, a black shutter and a CustomPlaybackControlView in a FrameLayout,
 * in that drawing order, and ties them to one SimpleExoPlayer. The shutter hides the surface until
 * the player first reaches the ready state. The controller starts hidden, is toggled by a touch,
 * and is shown when playback ends.
 */
package me.evdezo.android.ui.wowow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Customised ExoPlayer 2 SimpleExoPlayerView: the video surface, a black shutter until the player
 * is ready, and a CustomPlaybackControlView that a touch shows or hides.
 */
public class CustomSimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final View shutterView;
    private final CustomPlaybackControlView controller;
    private SimpleExoPlayer player;

    private final ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Lifting the shutter only at READY keeps the surface covered until the player is
            // ready to render.
            if (playbackState == ExoPlayer.STATE_READY) shutterView.setVisibility(GONE);
            // Showing the controls at the end lets the user replay or seek without a tap.
            if (playbackState == ExoPlayer.STATE_ENDED) controller.show();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }
    };

    public CustomSimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public CustomSimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shutterView = new View(context);
        shutterView.setBackgroundColor(Color.BLACK);
        addView(shutterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new CustomPlaybackControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.setVisibility(GONE);
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) return;
        // The outgoing player loses both its listener and its surface, so it no longer draws into
        // this view or moves its shutter.
        if (this.player != null) {
            this.player.removeListener(playerListener);
            this.player.setVideoSurface(null);
        }
        this.player = player;
        // The shutter goes back up on every change, because the new player may not yet have
        // rendered anything.
        shutterView.setVisibility(VISIBLE);
        controller.setPlayer(player);
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.addListener(playerListener);
            // A player that is already ready fires no state change for the new listener, so its
            // state is checked once here.
            if (player.getPlaybackState() == ExoPlayer.STATE_READY) shutterView.setVisibility(GONE);
        } else {
            // With no player the controls have nothing to drive, so they are hidden; onTouchEvent
            // also stops showing them.
            hideController();
        }
    }

    public void setControllerVisibilityListener(CustomPlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setSeekEventListener(CustomPlaybackControlView.SeekEventListener listener) {
        controller.setSeekEventListener(listener);
    }

    public void hideController() {
        controller.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the controller. Returning false otherwise, or without a player,
        // leaves the event to other views; returning true on down keeps the rest of the gesture
        // here.
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
