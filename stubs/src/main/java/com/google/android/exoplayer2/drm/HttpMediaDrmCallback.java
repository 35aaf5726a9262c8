// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): key requests to a license server (never made, as no encrypted sample is read).
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

public final class HttpMediaDrmCallback implements MediaDrmCallback {
    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory, Map<String, String> keyRequestProperties) {
    }
}
