package me.evdezo.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.evdezo.android.R;

/**
 * Shows the first frame when unloved and the last frame when loved; the heart animation is the
 * background drawable.
 */
public class HeartView extends ImageView {

    private final AnimationDrawable animation;

    private boolean loved;

    public HeartView(final Context context) {
        this(context, null);
    }

    public HeartView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeartView);

        assert typedArray != null;
        final int size;
        try {
            // Any nonzero size attribute selects the small heart; zero or an absent attribute
            // keeps the regular one.
            int sizeValue = typedArray.getInt(R.styleable.HeartView_heartSize, 0);
            size = sizeValue == 0 ? 0 : 1;
        } finally {
            typedArray.recycle();
        }

        final AnimationDrawable background = loadAnimation(size == 0 ? R.drawable.heart_animation : R.drawable.heart_animation_small);
        setBackground(background);

        // Same drawable that was just installed; setLoved below needs this field to be set before
        // it runs.
        animation = (AnimationDrawable) getBackground();
        setLoved(false);
    }

    /**
     * Sets the heart to either loved or unloved without animating
     *
     * @param loved whether to be loved or not
     */
    public void setLoved(boolean loved) {
        this.loved = loved;
        // Stop first so a running animation does not move off the frame selected next.
        animation.stop();
        // The last frame marks the loved state, for example frame 9 of a 10-frame animation.
        animation.selectDrawable(loved ? animation.getNumberOfFrames() - 1 : 0);
    }

    /**
     * Sets the heart to either loved or unloved, potentially animating it
     *
     * @param loved whether to be loved or not
     */
    public void setLovedWithAnimation(boolean loved) {
        this.loved = loved;
        animation.stop();

        // If loved, begin the animation, otherwise set the icon to the first frame
        if (loved) {
            animation.start();
        } else {
            animation.selectDrawable(0);
        }
    }

    /**
     * Loads an animated heart drawable
     *
     * @param id a {@code heart_animation} or {@code heart_animation_small} drawable
     */
    private AnimationDrawable loadAnimation(int id) {
        final AnimationDrawable baseAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), id);
        // From API 23 the frames are copied into a FrameTrackingDrawable so a loved heart returns
        // to its final frame when shown again. Older versions use the loaded drawable as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final FrameTrackingDrawable trackingAnimation = new FrameTrackingDrawable();
            // Keep the original one-shot setting so playback behaves the same after copying.
            trackingAnimation.setOneShot(baseAnimation.isOneShot());

            // Copy every frame
            for (int i = 0, len = baseAnimation.getNumberOfFrames(); i < len; i++) {
                trackingAnimation.addFrame(baseAnimation.getFrame(i), baseAnimation.getDuration(i));
            }
            return trackingAnimation;
        } else {
            return baseAnimation;
        }
    }

    /**
     * An {@link AnimationDrawable} that tracks the last selected frame and jumps to the final frame
     * when it becomes visible again after having left the first frame
     */
    public static class FrameTrackingDrawable extends AnimationDrawable {

        private int selectedFrame = 0;

        @Override
        public boolean setVisible(boolean visible, boolean restart) {
            // Read before super.setVisible, which can select a frame itself and overwrite
            // selectedFrame.
            final int lastFrame = selectedFrame;
            final boolean changed = super.setVisible(visible, restart);
            // Jump only when becoming visible after a frame past the first was shown, so an
            // unloved heart stays on frame 0.
            if (visible && changed && lastFrame > 0) {
                selectDrawable(getNumberOfFrames() - 1);
            }
            return changed;
        }

        @Override
        public boolean selectDrawable(int index) {
            // Playback frame changes also pass through here, so selectedFrame follows the
            // animation.
            selectedFrame = index;
            return super.selectDrawable(index);
        }

    }

}
