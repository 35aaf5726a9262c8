/*
 * Describes a linked resource whose URL, host, title, subtitle and picture frame are fixed at
 * construction, and builds display strings from it. getShortTitle shortens long titles inside
 * corner brackets, and getDisplayHost picks a host to show, hiding hosts listed in trustedHosts.
 */
package me.evdezo.android.data.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import me.evdezo.android.data.model.json.PictureFrame;

public class Link implements Serializable {
    /**
     * Parsed once when the class loads; getDisplayHost compares against these by exact string
     * match.
     */
    private static final String siteHost = Uri.parse("http://service.example/").getHost();
    private static final String cdnHost = Uri.parse("https://cdn.service.example/").getHost();
    private static final String[] trustedHosts = new String[]{siteHost, cdnHost};

    private final String url;
    private final String host;
    private final String title;
    private final String subtitle;
    private final PictureFrame pictureFrame;

    public Link(String url, String host, String title, String subtitle, PictureFrame pictureFrame) {
        this.url = url;
        this.host = host;
        this.title = title;
        this.subtitle = subtitle;
        this.pictureFrame = pictureFrame;
    }

    public Uri getUri() {
        // A null or empty url gives null instead of an empty Uri.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    public String getUrl() {
        return url;
    }

    public String getShortTitle() {
        if (title == null) {
            return null;
        }
        // Titles over 18 characters keep the first 9 and last 9 around an ellipsis, so
        // ABCDEFGHIJKLMNOPQRST becomes 「ABCDEFGHI…LMNOPQRST」; shorter titles are kept whole.
        return title.length() > 18 ? "「" + title.substring(0, 9) + "…" +
                title.substring(title.length() - 9, title.length()) + "」" : "「" + title + "」";
    }

    public String getDisplayHost() {
        // The stored host wins, and the url is parsed only when it is absent. Both a null host and
        // a host in trustedHosts yield null.
        String host = null;
        if (this.host != null) {
            host = this.host;
        } else if (getUri() != null) {
            host = getUri().getHost();
        }
        return Arrays.asList(trustedHosts).contains(host) ? null : host;
    }

    public PictureFrame getPictureFrame() {
        return pictureFrame;
    }
}
