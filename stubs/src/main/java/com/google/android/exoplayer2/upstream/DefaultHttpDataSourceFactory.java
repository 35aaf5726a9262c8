// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the default HTTP data source factory.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
    }
}
