/*
 * Builds the JSON body for creating a topic from a TopicDraft. The constructor copies title,
 * category, tags and description into an inner Topic, along with the draft's image when one is
 * present. The outer setters then overwrite single fields before sending. Every accessor reads or
 * writes through the one Topic instance, so the request carries exactly one topic.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import me.evdezo.android.data.model.TopicDraft;

public class TopicRequest implements Serializable {

    /**
     * A non-static inner class, so it can only be created through a TopicRequest; its
     * package-private constructor limits this further.
     */
    public class Topic implements Serializable {
        private String title;

        @SerializedName("title_picture_url")
        private String titlePictureUrl;

        @SerializedName("title_picture_frame")
        private PictureFrameRequest titlePictureFrameRequest;

        @SerializedName("title_picture_source_title")
        private String titlePictureSourceTitle;

        @SerializedName("title_picture_source_url")
        private String titlePictureSourceUrl;

        @SerializedName("title_picture_source_description")
        private String titlePictureSourceDescription;

        @SerializedName("category_id")
        private int categoryId;

        private List<String> tags;

        private String description;

        /**
         * The draft must not be null. description is filled from the draft's slug, and the five
         * picture fields stay null when the draft has no image.
         */
        Topic(TopicDraft draft) {
            this.title = draft.getDisplayTitle();
            this.categoryId = draft.getCategoryId();
            this.tags = draft.getTags();
            this.description = draft.getSlug();
            if (draft.getImage() != null) {
                this.titlePictureUrl = draft.getImage().getContentUrl();
                this.titlePictureFrameRequest = draft.getImage().getPictureFrameRequest();
                this.titlePictureSourceTitle = draft.getImage().getSourceTitle();
                this.titlePictureSourceUrl = draft.getImage().getSourceUrl();
                this.titlePictureSourceDescription = draft.getImage().getSourceDescription();
            }
        }
    }

    public TopicRequest(TopicDraft draft) {
        topic = new Topic(draft);
    }

    private Topic topic;

    public void setTitle(String title) {
        topic.title = title;
    }

    public String getTitlePictureUrl() {
        return topic.titlePictureUrl;
    }

    /**
     * Changes only the URL; the frame and source fields already copied keep their values.
     */
    public void setTitlePictureUrl(String titlePictureUrl) {
        this.topic.titlePictureUrl = titlePictureUrl;
    }

    public PictureFrameRequest getTitlePictureFrame() {
        return this.topic.titlePictureFrameRequest;
    }

    public void setTitlePictureFrame(PictureFrameRequest pictureFrameRequest) {
        this.topic.titlePictureFrameRequest = pictureFrameRequest;
    }

    public void setTags(List<String> tags) {
        this.topic.tags = tags;
    }

    /**
     * image must not be null. Replaces all five picture fields at once, including any nulls the
     * image holds, so it fully overrides what the draft supplied.
     */
    public void setImageRequest(ImageRequest image) {
        this.topic.titlePictureUrl = image.getContentUrl();
        this.topic.titlePictureSourceTitle = image.getSourceTitle();
        this.topic.titlePictureSourceUrl = image.getSourceUrl();
        this.topic.titlePictureSourceDescription = image.getSourceDescription();
        this.topic.titlePictureFrameRequest = image.getPictureFrameRequest();
    }
}
