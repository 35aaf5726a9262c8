/*
 * A heart with a love count, whose heart image background is a frame animation. setLoveState jumps
 * straight to a state: the last frame and loved text color when loved, the first frame and normal
 * color otherwise. setLovedWithAnimation plays the animation when loving and steps the stored
 * count up or down by one, so it builds on the count from the last setLoveState. A count of zero
 * or below shows as blank.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.evdezo.android.R;

/**
 * トークに付ける(付いている)ハートView
 */
public class TalkHeartView extends RelativeLayout {
    @Bind(R.id.heart)
    ImageView heartImage;

    @Bind(R.id.love_count)
    TextView loveCountView;

    private boolean loved;
    private int loveCount;
    private final AnimationDrawable heartAnimation;

    private final int normalTextColor;
    private final int lovedTextColor;

    public TalkHeartView(Context context) {
        this(context, null);
    }

    public TalkHeartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TalkHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_talk_heart, this, true);
        ButterKnife.bind(this);

        // The layout must give the heart image an AnimationDrawable background, or this cast
        // throws.
        heartAnimation = (AnimationDrawable) heartImage.getBackground();

        normalTextColor = ContextCompat.getColor(context, R.color.talk_count_text);
        lovedTextColor = ContextCompat.getColor(context, R.color.loved_talk_count_text);

        setLoveState(false, 0);
    }

    public void setLoveState(boolean loved, int loveCount) {
        this.loved = loved;
        this.loveCount = loveCount;

        // Selecting the last frame shows the finished loved heart without playing the animation.
        heartAnimation.selectDrawable(loved ? heartAnimation.getNumberOfFrames() - 1 : 0);
        loveCountView.setTextColor(loved ? lovedTextColor : normalTextColor);
        loveCountView.setText(loveCount > 0 ? String.valueOf(loveCount) : "");
    }

    public void setLovedWithAnimation(boolean loved) {
        this.loved = loved;

        // Stopping first makes start replay from the first frame, even if a run is still in
        // progress.
        heartAnimation.stop();

        if (loved) {
            heartAnimation.start();
            // For example, a stored count of 3 becomes 4 and is shown.
            loveCountView.setText(String.valueOf(++loveCount));
        } else {
            heartAnimation.selectDrawable(0);
            // For example, a stored count of 1 becomes 0 and shows as blank.
            loveCountView.setText(--loveCount > 0 ? String.valueOf(loveCount) : "");
        }

        loveCountView.setTextColor(loved ? lovedTextColor : normalTextColor);
    }
}
