/*
 * Builds a bottom control bar for a SimpleExoPlayer in code and keeps it in step with the player.
 * Player events and a one-second self-reposting updateProgressAction refresh the position,
 * duration and SeekBar while the view is visible. show, the play button and the end of a drag
 * restart a three-second hideAction, while a drag cancels it. The dragging flag stops the refresh
 * from moving the thumb under the user's finger. Both runnables are removed on hide and on detach,
 * so nothing posted runs once the bar is gone or off screen.
 */
package me.evdezo.android.ui.wowow;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.Locale;

/**
 * Customised ExoPlayer 2 PlaybackControlView: a play/pause button, the position, a SeekBar whose
 * events also go to a SeekEventListener, and the duration. It hides itself 3 s after being shown.
 */
public class CustomPlaybackControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public interface SeekEventListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * The SeekBar works in thousandths of the duration. For example, 45000 ms of a 90000 ms video
     * gives progress 500.
     */
    private static final int PROGRESS_BAR_MAX = 1000;
    private static final int SHOW_TIMEOUT_MS = 3000;

    private final ImageButton playButton;
    private final TextView positionView;
    private final SeekBar seekBar;
    private final TextView durationView;

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private SeekEventListener seekEventListener;
    /**
     * True between the start and end of a touch drag; while it is set, updateProgress leaves the
     * position text and thumb alone.
     */
    private boolean dragging;

    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Registered only on the current player by setPlayer; every callback that changes state or
     * position redraws through updateProgress, which does nothing while hidden.
     */
    private final ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            updateProgress();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
            updateProgress();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
            updateProgress();
        }
    };

    public CustomPlaybackControlView(Context context) {
        this(context, null);
    }

    public CustomPlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // 0xCC000000 is black at about 80 percent opacity, so the video stays faintly visible
        // behind the bar.
        bar.setBackgroundColor(0xCC000000);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button flips playWhenReady rather than reading the playback state. The icon
                // then follows through onPlayerStateChanged, not here.
                if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
                hideAfterTimeout();
            }
        });
        bar.addView(playButton);

        positionView = createTimeView(context);
        bar.addView(positionView);

        seekBar = new SeekBar(context);
        seekBar.setMax(PROGRESS_BAR_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags rewrite the position text here; programmatic changes come from
                // updateProgress, which has already set it.
                if (fromUser) positionView.setText(formatTime(positionValue(progress)));
                if (seekEventListener != null) seekEventListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancelling the pending hide keeps the bar from vanishing in the middle of a
                // drag; onStopTrackingTouch schedules it again.
                removeCallbacks(hideAction);
                dragging = true;
                if (seekEventListener != null) seekEventListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                // The player is sought only on release, using the thumb's final progress scaled
                // back to milliseconds, so a drag makes one seek rather than one per move.
                if (player != null) player.seekTo(positionValue(seekBar.getProgress()));
                hideAfterTimeout();
                if (seekEventListener != null) seekEventListener.onStopTrackingTouch(seekBar);
            }
        });
        // A width of 0 with weight 1 makes the SeekBar take whatever width the button and the two
        // time labels leave.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        durationView = createTimeView(context);
        bar.addView(durationView);
        // With no player yet, this shows the play icon.
        updatePlayPauseButton();
    }

    private static TextView createTimeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(8, 0, 8, 0);
        return view;
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Returning on the same player avoids adding playerListener twice; otherwise the listener
        // moves from the old player to the new one before the display is refreshed.
        if (this.player == player) return;
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        if (player != null) player.addListener(playerListener);
        updatePlayPauseButton();
        updateProgress();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setSeekEventListener(SeekEventListener listener) {
        this.seekEventListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The listener is told and the display refreshed only on a real change to visible, but the
     * hide timer restarts on every call, so repeated taps keep the bar up.
     */
    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(getVisibility());
            updatePlayPauseButton();
            updateProgress();
        }
        hideAfterTimeout();
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) visibilityListener.onVisibilityChange(getVisibility());
            // Stopping the progress loop here is what ends polling while hidden; show restarts it
            // through updateProgress.
            removeCallbacks(updateProgressAction);
            removeCallbacks(hideAction);
        }
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        // Without a window token the delayed hide is not posted; onAttachedToWindow schedules it
        // once the view is attached.
        if (getWindowToken() != null) postDelayed(hideAction, SHOW_TIMEOUT_MS);
    }

    private void updatePlayPauseButton() {
        boolean playing = player != null && player.getPlayWhenReady();
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateProgress() {
        if (!isVisible()) return;
        // A negative duration, as the player reports when the length is unknown, is clamped to 0,
        // which also keeps the division below from running with 0.
        long duration = player == null ? 0 : Math.max(0, player.getDuration());
        long position = player == null ? 0 : player.getCurrentPosition();
        durationView.setText(formatTime(duration));
        if (!dragging) {
            positionView.setText(formatTime(position));
            // The long product avoids overflow before the division. For example, position 30000
            // and duration 120000 give 30000 × 1000 / 120000 = 250.
            seekBar.setProgress(duration == 0 ? 0 : (int) (position * PROGRESS_BAR_MAX / duration));
        }
        // Removing before reposting keeps at most one pending update, however many events call
        // this method.
        removeCallbacks(updateProgressAction);
        int state = player == null ? ExoPlayer.STATE_IDLE : player.getPlaybackState();
        // Polling continues while buffering or ready and stops when idle or ended, where the
        // position no longer moves.
        if (state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED) {
            postDelayed(updateProgressAction, 1000);
        }
    }

    private long positionValue(int progress) {
        long duration = player == null ? 0 : Math.max(0, player.getDuration());
        // Inverse of the SeekBar mapping. For example, progress 250 of a 90000 ms video gives
        // 90000 × 250 / 1000 = 22500 ms.
        return duration * progress / PROGRESS_BAR_MAX;
    }

    private static String formatTime(long timeMs) {
        long seconds = Math.max(0, timeMs) / 1000;
        // Whole seconds are shown without leading-zero hours below an hour. For example, 65000 ms
        // gives "1:05" and 3725000 ms gives "1:02:05".
        return seconds >= 3600
                ? String.format(Locale.JAPAN, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
                : String.format(Locale.JAPAN, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hide timer may have been skipped while detached, so a visible bar gets it now.
        if (isVisible()) hideAfterTimeout();
        updateProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgressAction);
        removeCallbacks(hideAction);
    }
}
