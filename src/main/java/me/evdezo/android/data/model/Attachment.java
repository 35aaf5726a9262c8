/*
 * Holds what a user attaches to a post: an image, a video or a topic, plus a free-text query and a
 * label. The type string records which payload was set last. Each setter overwrites type but does
 * not clear the other payload fields, so an earlier payload can remain until clear() runs.
 */
package me.evdezo.android.data.model;

import android.text.TextUtils;

import java.io.Serializable;

import me.evdezo.android.data.model.json.ImageRequest;
import me.evdezo.android.data.model.json.VideoRequest;

public class Attachment implements Serializable {
    private String type = "none";
    private String query;
    private Topic topic; // for attaching topic
    private ImageRequest image;
    private VideoRequest video;
    private String label;

    public String getQuery() {
        // Never returns null: a null or empty query comes back as "".
        return TextUtils.isEmpty(query) ? "" : query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getType() {
        return type;
    }

    public ImageRequest getImage() {
        return image;
    }

    public void setImage(ImageRequest image) {
        this.image = image;
        this.type = "image";
    }

    public VideoRequest getVideo() {
        return video;
    }

    public void setVideo(VideoRequest video) {
        this.video = video;
        this.type = "YOUTUBE";
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
        this.type = "topic";
    }

    /**
     * Resets the payloads and sets type back to "none", but leaves query and label as they are.
     */
    public void clear() {
        this.type = "none";
        this.image = null;
        this.video = null;
        this.topic = null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
