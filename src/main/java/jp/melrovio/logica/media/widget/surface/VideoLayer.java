/*
 * Contract shared by the SurfaceView and TextureView video views. A player is attached and video
 * size changes come in; surface lifecycle events and touches go out to a VideoLayerListener.
 */
package jp.melrovio.logica.media.widget.surface;

import android.view.MotionEvent;

import jp.melrovio.logica.media.LogicaPlayer;

/** A view that renders the video of a LogicaPlayer and reports its surface to a listener. */
public interface VideoLayer {
    interface VideoLayerListener {
        void onSurfaceCreated(VideoLayer view);

        void onSurfaceChanged(VideoLayer view, int width, int height);

        void onSurfaceDestroyed(VideoLayer view);

        /**
         * Its return value becomes the view's onTouchEvent result.
         */
        boolean onTouch(VideoLayer view, MotionEvent event);
    }

    void attachPlayer(LogicaPlayer player);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void setVideoSize(int width, int height);

    void setFixedSize(int width, int height);

    int getSurfaceWidth();

    int getSurfaceHeight();

    boolean hasSurface();

    boolean matchesVideoSize(int width, int height);
}
