/*
 * A single-line, vertically centred white text tag whose background grows with a love point level
 * of 0, 1 or 2. Each background is wrapped in a PressOverlayDrawable with a shared press color.
 * The three drawables and the color are loaded once in the constructor and reused. setLovePoint
 * swaps the background only when the level changes.
 */
package me.evdezo.android.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import me.evdezo.android.R;
import me.evdezo.android.ui.common.PressOverlayDrawable;

/**
 * ラブポイントに応じて背景の大きさが変わるタグ
 * 縦中央寄せで背景はタップ効果のかかるDrawable
 */
public class LovePointTagView extends TextView {
    private final Drawable smallDrawable;
    private final Drawable mediumDrawable;
    private final Drawable bigDrawable;
    private final int pressColor;
    /**
     * Starts at 0 to match the small background set in the constructor, so setLovePoint(0) on a
     * fresh tag changes nothing.
     */
    private int lovePoint;

    public LovePointTagView(Context context) {
        this(context, null);
    }

    public LovePointTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LovePointTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(ContextCompat.getColor(context, R.color.white));
        setMaxLines(1);

        smallDrawable = ContextCompat.getDrawable(context, R.drawable.new_tag_small);
        mediumDrawable = ContextCompat.getDrawable(context, R.drawable.new_tag_med);
        bigDrawable = ContextCompat.getDrawable(context, R.drawable.new_tag_big);
        pressColor = ContextCompat.getColor(context, R.color.tag_press_overlay_color);
        lovePoint = 0;
        setBackground(new PressOverlayDrawable(smallDrawable, pressColor));
    }

    public void setLovePoint(int lovePoint) {
        // Skips rebuilding when the level is unchanged. A value outside 0 to 2 is still stored but
        // falls through the switch and keeps the previous background. For example, 1 then 5 leaves
        // the medium background in place.
        if (lovePoint != this.lovePoint) {
            this.lovePoint = lovePoint;

            switch (lovePoint) {
                case 0:
                    setBackground(new PressOverlayDrawable(smallDrawable, pressColor));
                    break;
                case 1:
                    setBackground(new PressOverlayDrawable(mediumDrawable, pressColor));
                    break;
                case 2:
                    setBackground(new PressOverlayDrawable(bigDrawable, pressColor));
                    break;
            }
        }
    }
}
