/*
 * Single-layer LayerDrawable that reports itself stateful so it receives state changes, and tints
 * the wrapped drawable with pressColor using SRC_ATOP while the pressed state is in the set.
 */
package me.evdezo.android.ui.common;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wraps a drawable and tints it with the press colour while the view is pressed.
 */
public class PressOverlayDrawable extends LayerDrawable {

    private final int pressColor;
    private boolean pressed;

    public PressOverlayDrawable(Drawable drawable, int pressColor) {
        super(new Drawable[]{drawable});
        this.pressColor = pressColor;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Scans the whole state set, so the pressed state is found at any position.
        boolean nowPressed = false;
        for (int s : state) {
            nowPressed |= s == android.R.attr.state_pressed;
        }
        // When the pressed state hasn't changed, the layer's own state handling decides whether a
        // redraw is needed.
        if (nowPressed == pressed) {
            return super.onStateChange(state);
        }
        pressed = nowPressed;
        if (pressed) {
            setColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        // Returning true tells the caller the appearance changed and the drawable must be redrawn.
        return true;
    }
}
