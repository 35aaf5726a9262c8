/*
 * Supplies a Widevine streaming session manager in place of the base builder's null, so the same
 * renderers can play protected content. Key requests go through the given callback.
 */
package jp.melrovio.logica.media.player.exo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;

/** Renderers for Widevine-protected content; the key requests go through the callback. */
public class RendererBuilderWithDrm extends RendererBuilderUri {
    protected final MediaDrmCallback drmCallback;

    public RendererBuilderWithDrm(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url));
        this.drmCallback = drmCallback;
    }

    @Override
    protected DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(ExoPlayerWrapper player)
            throws UnsupportedDrmException {
        // Runs on the playback looper, with no extra key request parameters and no event listener.
        // A device without Widevine throws UnsupportedDrmException, which buildRenderers reports
        // through onRenderersError.
        return StreamingDrmSessionManager.newWidevineInstance(player.getPlaybackLooper(), drmCallback, null,
                player.getMainHandler(), null);
    }
}
