package me.evdezo.android.ui.fresco.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * DraweeView that zooms with pinch and double tap and pans while zoomed, drawing through a
 * transform Matrix that always keeps the view covered.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix transform = new Matrix();
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                transform.postTranslate(-distanceX, -distanceY);
                limitTranslation();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = Math.max(1f, Math.min(MAX_SCALE, scale)) / getScale();
        transform.postScale(factor, factor, focusX, focusY);
        limitTranslation();
    }

    private void limitTranslation() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        transform.mapRect(bounds);
        float dx = bounds.left > 0 ? -bounds.left : bounds.right < getWidth() ? getWidth() - bounds.right : 0;
        float dy = bounds.top > 0 ? -bounds.top : bounds.bottom < getHeight() ? getHeight() - bounds.bottom : 0;
        transform.postTranslate(dx, dy);
        invalidate();
    }
}
