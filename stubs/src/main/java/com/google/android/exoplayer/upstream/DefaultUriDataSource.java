// Stand-in for ExoPlayer r1 (not served here; a renderer that decodes nothing): reads a URI (nothing is read).
package com.google.android.exoplayer.upstream;

import android.content.Context;

public final class DefaultUriDataSource {
    public DefaultUriDataSource(Context context, String userAgent) {
    }
}
