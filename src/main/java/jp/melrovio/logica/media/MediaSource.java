/*
 * Describes one media item to load: its URI, an integer content type, headers sent with the
 * request, response headers recorded later, and the live, cached and last-position values the
 * player reads back.
 */
package jp.melrovio.logica.media;

import android.net.Uri;

import java.io.Serializable;
import java.util.Map;

import jp.melrovio.logica.media.util.AppInfo;

// media source
public final class MediaSource implements Serializable {

    private Uri uri;
    /**
     * Selects the playback path: 3 always uses the platform player, while 0, 1 and 2 choose an
     * ExoPlayer renderer builder on Jelly Bean and later.
     */
    private int contentType;
    private Map<String, String> requestHeaders;
    private Map<String, String> responseHeaders;

    private boolean live = false;
    private boolean cached = false;
    private long lastPosition;
    public int type = 1;

    public MediaSource(Uri uri, int contentType, Map<String, String> headers) {
        this.uri = uri;
        this.contentType = contentType;
        this.requestHeaders = headers;
    }

    public MediaSource(Uri uri) {
        this(uri, null);
    }

    /**
     * Infers the content type from the URI's last path segment; the one-argument constructor also
     * comes here, with null headers.
     */
    public MediaSource(Uri uri, Map<String, String> headers) {
        this(uri, AppInfo.inferContentType(uri.getLastPathSegment()), headers);
    }

    public Uri getUri() {
        return uri;
    }

    public int getContentType() {
        return contentType;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * If set before the player loads this source, these headers become extras of its analytics
     * session.
     */
    public void setResponseHeaders(Map<String, String> headers) {
        this.responseHeaders = headers;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setLastPosition(long currentPosition) {
        lastPosition = currentPosition;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    /**
     * @return the flag whether this media source is live or not
     */
    public boolean isLive() {
        return live;
    }

    public int getType() {
        return type;
    }

    public boolean isCached() {
        return cached;
    }
}
