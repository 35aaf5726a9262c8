/*
 * Image view that, after drawing its image, dims everything outside a horizontal band centred
 * vertically, using black paint at half opacity.
 */
package me.evdezo.android.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OverlayImageView extends ImageView {

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayImageView(Context context) {
        this(context, null);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        overlayPaint.setColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Darken the areas above and below a vertically centered band of height width / 1.56
        int halfMargin = (int) (getWidth() / 1.56f);
        // Example: width 780 gives a band 500 high; with height 900 the margin is 200, so rows 0
        // to 200 and 700 to 900 are dimmed.
        int margin = (getHeight() - halfMargin) / 2;

        canvas.save();

        canvas.drawRect(0, 0, getWidth(), margin, overlayPaint);
        canvas.drawRect(0, margin + halfMargin, getWidth(), getHeight(), overlayPaint);

        canvas.restore();
    }
}
