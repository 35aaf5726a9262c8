/*
 * Holds a chosen video's URL, id, thumbnail and title for attaching to a talk. TalkRequest.Talk
 * reads the thumbnail, content URL, shortened title and host from it. Every field can be changed
 * through a setter, and the thumbnail can also be handed out as a Uri.
 */
package me.evdezo.android.data.model.json;

import android.net.Uri;

import java.io.Serializable;

public class VideoRequest implements Serializable {
    /**
     * An instance field that starts as this host string. setVideoSourceHost changes it per object,
     * and Talk sends it as the picture source URL.
     */
    private String VIDEO_SOURCE_HOST = "youtube.com";
    private String contentUrl;
    private String videoTitle;
    private String youtubeId;
    private String thumbnailUrl;

    public VideoRequest(String contentUrl, String youtubeId, String thumbnailUrl, String videoTitle) {
        this.contentUrl = contentUrl;
        this.youtubeId = youtubeId;
        this.thumbnailUrl = thumbnailUrl;
        this.videoTitle = videoTitle;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * A null title gives null. Titles longer than 18 chars keep their first and last nine around
     * an ellipsis, and every result is wrapped in corner brackets. For the 20-char title
     * abcdefghijklmnopqrst the result is 「abcdefghi…lmnopqrst」, while an 18-char title is kept
     * whole.
     */
    public String getVideoTitle() {
        if (videoTitle == null)
            return null;
        if (videoTitle.length() > 18) {
            return "「" + videoTitle.substring(0, 9) + "…"
                    + videoTitle.substring(videoTitle.length() - 9, videoTitle.length()) + "」";
        } else {
            return "「" + videoTitle + "」";
        }
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoSourceHost() {
        return VIDEO_SOURCE_HOST;
    }

    public void setVideoSourceHost(String sourceHost) {
        this.VIDEO_SOURCE_HOST = sourceHost;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns null instead of parsing a null URL.
     */
    public Uri getThumbnailUri() {
        return thumbnailUrl != null ? Uri.parse(thumbnailUrl) : null;
    }
}
