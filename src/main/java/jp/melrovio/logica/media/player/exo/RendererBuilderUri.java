/*
 * Builds the three renderers synchronously on the caller's thread. It first asks the overridable
 * DRM hook for a session manager; an UnsupportedDrmException from that hook goes to
 * onRenderersError. It then puts video, audio and text renderers over one shared extractor source
 * and hands the array to onRenderers. The build is finished before buildRenderers returns, so
 * cancel has nothing to stop.
 */
package jp.melrovio.logica.media.player.exo;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/** Builds video, audio and text renderers over one extractor source that reads the URI. */
public class RendererBuilderUri implements ExoPlayerWrapper.RendererBuilder {
    /**
     * 64 KiB allocation segments; 256 of them cap the source's buffer at 65536 × 256 = 16,777,216
     * bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    protected final Context context;
    protected final String userAgent;
    protected final Uri uri;

    public RendererBuilderUri(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(ExoPlayerWrapper player) {
        DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
        try {
            drmSessionManager = buildDrmSessionManager(player);
        } catch (UnsupportedDrmException e) {
            player.onRenderersError(e);
            return;
        }
        SampleSource source = new ExtractorSampleSource(uri, new DefaultUriDataSource(context, userAgent),
                new DefaultAllocator(BUFFER_SEGMENT_SIZE), BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
        Handler handler = player.getMainHandler();
        TrackRenderer[] renderers = new TrackRenderer[ExoPlayerWrapper.RENDERER_COUNT];
        // Scale-to-fit output and 5000 ms allowed joining time. Clear samples may play before keys
        // arrive. Events go to the wrapper on the main handler, with a report after every 50
        // dropped frames.
        renderers[ExoPlayerWrapper.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(context, source,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, drmSessionManager, true,
                handler, player, 50);
        renderers[ExoPlayerWrapper.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(source, MediaCodecSelector.DEFAULT,
                drmSessionManager, true);
        // Cues go to the wrapper, as a TextRenderer, on the main handler's looper.
        renderers[ExoPlayerWrapper.TYPE_TEXT] = new TextTrackRenderer(source, player, handler.getLooper());
        player.onRenderers(renderers);
    }

    /** No DRM: null. */
    protected DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(ExoPlayerWrapper player)
            throws UnsupportedDrmException {
        // A null manager means the renderers play the content without DRM; subclasses override
        // this.
        return null;
    }

    @Override
    public void cancel() {
    }
}
