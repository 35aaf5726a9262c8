/*
 * SurfaceView video layer. SurfaceHolder callbacks track whether a surface exists and its size.
 * The holder goes to the player from whichever of attachPlayer or surfaceCreated happens second.
 * Size changes request a layout, and onMeasure fits the view to the video's aspect ratio through
 * fit, which VideoTextureView reuses.
 */
package jp.melrovio.logica.media.widget.surface;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.melrovio.logica.media.LogicaPlayer;

public class VideoSurfaceView extends SurfaceView implements VideoLayer, SurfaceHolder.Callback {
    private final VideoLayerListener listener;
    private LogicaPlayer player;
    private boolean hasSurface;
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Pixel aspect ratio applied to the video width when measuring; 1 means square pixels.
     */
    private float pixelRatio = 1f;

    public VideoSurfaceView(Context context, VideoLayerListener listener) {
        super(context);
        this.listener = listener;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (player != null) {
            player.setDisplay(holder);
        }
        listener.onSurfaceCreated(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        listener.onSurfaceChanged(this, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        listener.onSurfaceDestroyed(this);
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    public void attachPlayer(LogicaPlayer player) {
        this.player = player;
        if (hasSurface) {
            player.setDisplay(getHolder());
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // A ratio of zero or below is treated as square pixels.
        pixelRatio = pixelWidthHeightRatio > 0 ? pixelWidthHeightRatio : 1f;
        setVideoSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    public void setFixedSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public boolean hasSurface() {
        return hasSurface;
    }

    @Override
    public boolean matchesVideoSize(int width, int height) {
        // Compares against the unscaled size last given to setVideoSize.
        return videoWidth == width && videoHeight == height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return listener.onTouch(this, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is scaled by the pixel ratio: 720 × 576 with ratio 16/15 measures as 768 ×
        // 576.
        int[] size = fit(widthMeasureSpec, heightMeasureSpec, (int) (videoWidth * pixelRatio), videoHeight);
        setMeasuredDimension(size[0], size[1]);
    }

    /** The largest size within the measure specs that keeps the video's aspect ratio. */
    static int[] fit(int widthMeasureSpec, int heightMeasureSpec, int videoWidth, int videoHeight) {
        // getDefaultSize gives the spec's size for exact and at-most specs, and the video size for
        // unspecified ones.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // If either video dimension is zero, the available space is used as is.
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares aspect ratios without floats. With 1080 × 1920 available
            // for 1920 × 1080 video, 3,686,400 > 1,166,400, so height becomes 1080 × 1080 / 1920 =
            // 607 by integer division.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        return new int[] {width, height};
    }
}
