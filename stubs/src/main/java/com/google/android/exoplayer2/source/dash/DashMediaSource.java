// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): a DASH stream; its manifest is fetched for the duration, no segment is loaded.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike ExoPlayer, which loads and parses the manifest through the given manifest
 * DataSource.Factory, this stub ignores every constructor argument except the URI and fetches the
 * manifest with HttpURLConnection on a new thread. It reports only a Timeline built from the
 * duration found by the regex, and hands over the raw manifest text where ExoPlayer passes a
 * parsed manifest.
 */
public final class DashMediaSource implements MediaSource {
    private static final Pattern DURATION = Pattern.compile(
            "mediaPresentationDuration\\s*=\\s*\"P(?:\\d+Y)?(?:\\d+M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?\"");
    private final Uri manifestUri;
    private volatile Thread loader;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
    }

    @Override
    public void prepareSource(ExoPlayer player, boolean isTopLevelSource, final Listener listener) {
        loader = new Thread("DashMediaSource:Manifest") {
            @Override public void run() {
                String manifest;
                try {
                    manifest = load();
                } catch (IOException e) {
                    if (loader == this) listener.onSourceInfoRefreshError(e);
                    return;
                }
                if (loader == this) listener.onSourceInfoRefreshed(new Timeline(durationUs(manifest)), manifest);
            }
        };
        loader.start();
    }

    @Override
    public void releaseSource() {
        // Only the thread reference is dropped: a fetch already under way runs on, and its result
        // is ignored by the loader check.
        loader = null;
    }

    private String load() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(manifestUri.toString()).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Response code: " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static long durationUs(String manifest) {
        Matcher m = DURATION.matcher(manifest);
        if (manifest.contains("type=\"dynamic\"") || !m.find()) return C.TIME_UNSET;
        double seconds = (m.group(1) != null ? Long.parseLong(m.group(1)) * 86400 : 0)
                + (m.group(2) != null ? Long.parseLong(m.group(2)) * 3600 : 0)
                + (m.group(3) != null ? Long.parseLong(m.group(3)) * 60 : 0)
                + (m.group(4) != null ? Double.parseDouble(m.group(4)) : 0);
        return (long) (seconds * 1000000);
    }
}
