/*
 * TextureView video layer. Each SurfaceTexture is wrapped in a Surface when it becomes available
 * and released when destroyed, and hasSurface follows that field. The surface goes to the player
 * from whichever of attachPlayer or availability comes second. Unlike the SurfaceView version, it
 * applies the decoder's unapplied rotation to the view and can resize the texture buffer;
 * measuring shares VideoSurfaceView.fit.
 */
package jp.melrovio.logica.media.widget.surface;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import jp.melrovio.logica.media.LogicaPlayer;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class VideoTextureView extends TextureView implements VideoLayer, TextureView.SurfaceTextureListener {
    private final VideoLayerListener listener;
    private LogicaPlayer player;
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
    private int videoWidth;
    private int videoHeight;
    private float pixelRatio = 1f;

    public VideoTextureView(Context context, VideoLayerListener listener) {
        super(context);
        this.listener = listener;
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        surfaceWidth = width;
        surfaceHeight = height;
        if (player != null) {
            player.setSurface(surface);
        }
        // Creation and size are both reported here, because the first size arrives with
        // availability.
        listener.onSurfaceCreated(this);
        listener.onSurfaceChanged(this, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        listener.onSurfaceChanged(this, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        listener.onSurfaceDestroyed(this);
        // The player is detached before the surface is released, so it does not keep a released
        // surface.
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void attachPlayer(LogicaPlayer player) {
        this.player = player;
        if (surface != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        pixelRatio = pixelWidthHeightRatio > 0 ? pixelWidthHeightRatio : 1f;
        // The rotation the decoder left unapplied is applied to the view itself.
        setRotation(unappliedRotationDegrees);
        setVideoSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /** Sizes the texture's buffer to the video, as SurfaceHolder.setFixedSize does for a SurfaceView. */
    @Override
    public void setFixedSize(int width, int height) {
        SurfaceTexture texture = getSurfaceTexture();
        // Before the texture exists, nothing happens and the recorded surface size stays
        // unchanged.
        if (texture != null) {
            texture.setDefaultBufferSize(width, height);
            // Records the buffer size as the surface size; the listener is not notified.
            surfaceWidth = width;
            surfaceHeight = height;
        }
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
        return surface != null;
    }

    @Override
    public boolean matchesVideoSize(int width, int height) {
        return videoWidth == width && videoHeight == height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return listener.onTouch(this, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same fitting as VideoSurfaceView, with the width scaled by the pixel ratio.
        int[] size = VideoSurfaceView.fit(widthMeasureSpec, heightMeasureSpec, (int) (videoWidth * pixelRatio), videoHeight);
        setMeasuredDimension(size[0], size[1]);
    }
}
