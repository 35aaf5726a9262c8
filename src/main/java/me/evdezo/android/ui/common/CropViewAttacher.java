/*
 * Attaches to an ImageView, switches it to matrix scaling and routes its touches into a scale
 * detector and a gesture detector that both edit one shared Matrix. Scrolling moves the image,
 * while pinching and double-tapping rescale it around a focus point, clamped between the minimum
 * and maximum scale. Every change passes through apply, which maps the drawable's bounds and
 * shifts the matrix so the image covers the crop band, or is centred on it, before setting it on
 * the view. update must be called after the drawable changes.
 */
package me.evdezo.android.ui.common;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch, drag and double-tap zoom for an ImageView through its image matrix. The image always
 * covers the centred crop band whose width/height ratio is cropRatio (the band OverlayImageView
 * leaves undarkened).
 */
public class CropViewAttacher implements View.OnTouchListener {

    private final ImageView imageView;
    private final boolean zoomable;
    private final float cropRatio;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer for Matrix.getValues, reused so getScale allocates nothing per call.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private float minimumScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;

    public CropViewAttacher(ImageView imageView, boolean zoomable, float cropRatio) {
        this.imageView = imageView;
        this.zoomable = zoomable;
        this.cropRatio = cropRatio;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by this gesture step's factor; zoomTo clamps the
                // product.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the finger's last move reversed, so negating them
                // drags the image along with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Cycles the levels: below medium goes to medium, below maximum goes to maximum,
                // otherwise back to minimum; with the defaults 1, 2 and 3, a scale of 2.5 becomes
                // 3.
                zoomTo(scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : minimumScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setMinimumScale(float scale) {
        minimumScale = scale;
    }

    public void setMediumScale(float scale) {
        mediumScale = scale;
    }

    public void setMaximumScale(float scale) {
        maximumScale = scale;
    }

    /**
     * Centres the current drawable at the minimum scale. Call after the drawable changes.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        matrix.reset();
        // Centres the drawable's intrinsic size in the view, then scales about the view centre so
        // it stays centred.
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth()) / 2f, (viewHeight - drawable.getIntrinsicHeight()) / 2f);
        matrix.postScale(minimumScale, minimumScale, viewWidth / 2f, viewHeight / 2f);
        apply();
    }

    public Matrix getDisplayMatrix() {
        // Returns a copy so callers cannot change the internal matrix.
        return new Matrix(matrix);
    }

    /**
     * The crop band in view coordinates.
     */
    public RectF getCropRect() {
        float width = imageView.getWidth();
        // The band spans the full view width; with width 1080 and cropRatio 1.5 it is 720 tall,
        // centred vertically.
        float bandHeight = width / cropRatio;
        float top = (imageView.getHeight() - bandHeight) / 2f;
        return new RectF(0, top, width, top + bandHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float getScale() {
        matrix.getValues(values);
        // Only uniform scales and translations are applied, so the X scale entry equals the Y
        // scale.
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Clamps the target first, then scales by its ratio to the current scale; with current 2,
        // request 4 and maximum 3, the factor is 1.5.
        float target = Math.max(minimumScale, Math.min(maximumScale, scale));
        float factor = target / getScale();
        matrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * Moves the image back so it covers the crop band, then shows it.
     */
    private void apply() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's intrinsic bounds through the matrix to get the image's rectangle in
        // view coordinates.
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        RectF crop = getCropRect();
        matrix.postTranslate(correction(image.left, image.right, crop.left, crop.right),
                correction(image.top, image.bottom, crop.top, crop.bottom));
        imageView.setImageMatrix(matrix);
    }

    /**
     * Returns the shift along one axis: an image shorter than the band is centred on it, otherwise
     * an edge that leaves a gap is pulled back to the band edge. For example, image 100..600
     * against band 0..1080 is shorter, so the shift is (0 + 1080 - 100 - 600) / 2 = 190.
     */
    private static float correction(float start, float end, float cropStart, float cropEnd) {
        if (end - start < cropEnd - cropStart) {
            return (cropStart + cropEnd - start - end) / 2f;
        } else if (start > cropStart) {
            return cropStart - start;
        } else if (end < cropEnd) {
            return cropEnd - end;
        }
        return 0;
    }
}
