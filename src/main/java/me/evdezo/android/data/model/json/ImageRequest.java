/*
 * Describes an image to attach, either a local file or an external link with details of its source
 * page, and derives display values from these. getUri prefers contentUrl over the file, and
 * getThumbnailUrl prefers thumbnailUrl over contentUrl. getSourceTitle quotes and shortens the
 * title, and getSourceHost picks the host to show. A PictureFrameRequest can be attached
 * afterwards.
 */
package me.evdezo.android.data.model.json;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class ImageRequest implements Serializable {
    public static final float ASPECT_RATIO = 1.56f;
    /**
     * getSourceHost reports null instead of this host, whether the host came from sourceUrl or
     * from the content uri.
     */
    private static final String IGNORE_HOST = "s3-ap-northeast-1.amazonaws.com";

    /**
     * Set only by the File constructor; the link constructors leave it null.
     */
    private File imageFile;

    //以下外部リンクの場合
    private String contentUrl;
    private String sourceUrl;
    private String sourceTitle;
    private String sourceDescription;
    private String thumbnailUrl;
    private PictureFrameRequest pictureFrameRequest;

    public ImageRequest(String contentUrl, String sourceUrl, String sourceTitle, String sourceDescription) {
        this.contentUrl = contentUrl;
        this.sourceUrl = sourceUrl;
        this.sourceTitle = sourceTitle;
        this.sourceDescription = sourceDescription;
    }

    public ImageRequest(String contentUrl, String sourceUrl, String sourceTitle, String sourceDescription, String thumbnailUrl) {
        this.contentUrl = contentUrl;
        this.sourceUrl = sourceUrl;
        this.sourceTitle = sourceTitle;
        this.sourceDescription = sourceDescription;
        this.thumbnailUrl = thumbnailUrl;
    }

    public ImageRequest(File imageFile) {
        this.imageFile = imageFile;
    }

    /**
     * Returns null when neither is set. A contentUrl added later with setContentUrl takes
     * precedence over the file.
     */
    public Uri getUri() {
        Uri uri;
        if (contentUrl != null) {
            uri = Uri.parse(contentUrl);
        } else if (imageFile != null) {
            uri = Uri.fromFile(imageFile);
        } else {
            uri = null;
        }
        return uri;
    }

    public File getImageFile() {
        return imageFile;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Uri getThumbnailUrl() {
        // Falls back to contentUrl when thumbnailUrl is null or empty.
        return Uri.parse(!TextUtils.isEmpty(thumbnailUrl) ? thumbnailUrl : contentUrl);
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /** 18文字を超えるタイトルは先頭と末尾の9文字ずつに省略 */
    public String getSourceTitle() {
        String sourceTitle = null;
        if (this.sourceTitle !=  null) {
            // Example: the 20-character title ABCDEFGHIJKLMNOPQRST keeps indexes 0 to 8 and 11 to
            // 19, which gives 「ABCDEFGHI...LMNOPQRST」. A title of 18 characters or fewer is only
            // wrapped in the brackets.
            if (this.sourceTitle.length() > 18) {
                sourceTitle = "「" + this.sourceTitle.substring(0, 9) + "..." + this.sourceTitle.substring(this.sourceTitle.length()-9, this.sourceTitle.length()) + "」";
            } else {
                sourceTitle = "「" + this.sourceTitle + "」";
            }
        }
        return sourceTitle;
    }

    public String getSourceDescription() {
        return sourceDescription;
    }

    /**
     * With no sourceUrl, the host of getUri is used instead; the result is null when nothing is
     * set.
     */
    public String getSourceHost() {
        String host = null;
        if (sourceUrl != null) {
            // When sourceUrl is a link its host is used; a bare host (Google's displayLink) is kept whole.
            host = Uri.parse(sourceUrl).getHost();
            host = host != null ? host : sourceUrl;
        } else if (getUri() != null) {
            host = getUri().getHost();
        }
        // IGNORE_HOST is not null, so a null host stays null and only an exact match is cleared.
        host = !TextUtils.equals(IGNORE_HOST, host) ? host : null;
        return host;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public PictureFrameRequest getPictureFrameRequest() {
        return pictureFrameRequest;
    }

    public void setPictureFrameRequest(PictureFrameRequest pictureFrameRequest) {
        this.pictureFrameRequest = pictureFrameRequest;
    }
}
