/*
 * A single-line, vertically centred white text tag whose background shows one of three looks: not
 * hearted, synchro or hearted. The drawables and press color are loaded once. Both setters wrap
 * the chosen drawable in a new PressOverlayDrawable, so the last call decides the background.
 * Passing false to either setter returns the tag to the not-hearted look.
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
 * シンクロ状態を表すタグ
 * 縦中央寄せで背景はタップ効果のかかるDrawable
 */
public class SynchroTagView extends TextView {
    private final Drawable notHeartedDrawable;
    private final Drawable synchroDrawable;
    private final Drawable heartedDrawable;
    private final int pressColor;

    public SynchroTagView(Context context) {
        this(context, null);
    }

    public SynchroTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SynchroTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(ContextCompat.getColor(context, R.color.white));
        setMaxLines(1);

        notHeartedDrawable = ContextCompat.getDrawable(context, R.drawable.tag_small_not_hearted);
        synchroDrawable = ContextCompat.getDrawable(context, R.drawable.tag_small_synchro);
        heartedDrawable = ContextCompat.getDrawable(context, R.drawable.tag_small_hearted);
        pressColor = ContextCompat.getColor(context, R.color.tag_press_overlay_color);

        // Gives the tag the not-hearted look before any caller sets a state.
        setSynchro(false);
    }

    /**
     * No state is kept between calls, so setSynchro(false) after setFollowed(true) also drops the
     * hearted look.
     */
    public void setSynchro(boolean synchro) {
        final Drawable drawable = synchro ? synchroDrawable : notHeartedDrawable;
        setBackground(new PressOverlayDrawable(drawable, pressColor));
    }

    public void setFollowed(boolean followed) {
        final Drawable drawable = followed ? heartedDrawable : notHeartedDrawable;
        setBackground(new PressOverlayDrawable(drawable, pressColor));
    }
}
