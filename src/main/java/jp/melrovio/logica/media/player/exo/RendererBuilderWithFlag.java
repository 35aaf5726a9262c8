package jp.melrovio.logica.media.player.exo;

import android.content.Context;
import android.net.Uri;

/** Renderers for unprotected streamed content; a cached source is read the same way. */
public class RendererBuilderWithFlag extends RendererBuilderUri {
    public RendererBuilderWithFlag(Context context, String userAgent, String url, boolean cached) {
        super(context, userAgent, Uri.parse(url));
    }
}
