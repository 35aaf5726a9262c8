/*
 * The same builder as its parent, but with a PlayReady session manager; the URL and callback pass
 * through unchanged.
 */
package jp.melrovio.logica.media.player.exo;

import android.content.Context;

import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;

/** Renderers for PlayReady-protected (Smooth Streaming) content. */
public class RendererBuilderWithDrmStream extends RendererBuilderWithDrm {
    public RendererBuilderWithDrmStream(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(context, userAgent, url, drmCallback);
    }

    @Override
    protected DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(ExoPlayerWrapper player)
            throws UnsupportedDrmException {
        // Same arguments as the Widevine version. A device without PlayReady throws
        // UnsupportedDrmException, which is reported through onRenderersError.
        return StreamingDrmSessionManager.newPlayReadyInstance(player.getPlaybackLooper(), drmCallback, null,
                player.getMainHandler(), null);
    }
}
