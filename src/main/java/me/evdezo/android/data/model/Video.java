/*
 * Immutable description of a video link whose host is always "youtube.com", whatever url is given.
 */
package me.evdezo.android.data.model;

import java.io.Serializable;

public class Video implements Serializable {
    private final String id;
    private final String host;
    private final String thumbnailUrl;
    private final String title;
    private final String url;

    /**
     * The parameter order is id, thumbnailUrl, url, title, which differs from the field order, so
     * callers pass the title last.
     */
    public Video(String id, String thumbnailUrl, String url, String title) {
        this.host = "youtube.com";
        this.id = id;
        this.thumbnailUrl = thumbnailUrl;
        this.url = url;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getShortTitle() {
        if (title == null) {
            return null;
        }
        // Shortens the same way as Link: a title over 18 characters keeps its first 9 and last 9
        // around an ellipsis, shorter titles are kept whole, and both go inside corner brackets.
        return title.length() > 18 ? "「" + title.substring(0, 9) + "…" +
                title.substring(title.length() - 9, title.length()) + "」" : "「" + title + "」";
    }

    public String getHost() {
        return host;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }
}
