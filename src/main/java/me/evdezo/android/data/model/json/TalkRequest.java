/*
 * Builds the JSON body for posting a talk. createTalkRequest reads an Attachment's type and
 * decides which of query, image, video or topic id go into a nested Talk. Gson serializes that
 * Talk under the talk field, using snake_case names from the annotations. The Talk constructor
 * flattens an ImageRequest or VideoRequest into flat picture and video strings plus a frame
 * object.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import me.evdezo.android.data.model.Attachment;

public class TalkRequest {

    public TalkRequest(Talk talk) {
        this.talk = talk;
    }

    /**
     * Set only by the constructor and has no setter, so a request's talk is fixed once built.
     */
    private Talk talk;

    /**
     * Static, so it can be built without an enclosing TalkRequest, as createTalkRequest does
     * before wrapping it.
     */
    public static class Talk {

        private String text;

        @SerializedName("picture_url")
        private String pictureUrl;

        @SerializedName("video_url")
        private String videoUrl;

        @SerializedName("picture_source_title")
        private String titlePictureSourceTitle;

        @SerializedName("picture_source_url")
        private String titlePictureSourceUrl;

        @SerializedName("picture_source_description")
        private String titlePictureSourceDescription;

        /**
         * Only the image path sets this, so a video talk leaves it null.
         */
        @SerializedName("picture_frame")
        private PictureFrameRequest pictureFrame;

        @SerializedName("attached_topic_id")
        private Integer attachedTopicId;

        @SerializedName("video_seconds")
        private String videoSeconds;

        /**
         * Either request may be null, and fields for a missing one stay null. When both are given,
         * the video block runs second and overwrites pictureUrl, source title and source URL,
         * while the image's source description and frame remain.
         */
        public Talk(String text, ImageRequest imageRequest, VideoRequest videoRequest, Integer attachedTopicId, String videoSeconds) {
            this.text = text;
            if (imageRequest != null) {
                this.pictureUrl = imageRequest.getContentUrl();
                this.titlePictureSourceTitle = imageRequest.getSourceTitle();
                this.titlePictureSourceUrl = imageRequest.getSourceUrl();
                this.titlePictureSourceDescription = imageRequest.getSourceDescription();
                this.pictureFrame = imageRequest.getPictureFrameRequest();
            }
            if (videoRequest != null) {
                // The thumbnail doubles as the picture, so a video talk still has a picture_url.
                this.pictureUrl = videoRequest.getThumbnailUrl();
                this.videoUrl = videoRequest.getContentUrl();
                // getVideoTitle returns the bracketed, possibly shortened title, not the raw one.
                this.titlePictureSourceTitle = videoRequest.getVideoTitle();
                this.titlePictureSourceUrl = videoRequest.getVideoSourceHost();
            }
            this.attachedTopicId = attachedTopicId;
            this.videoSeconds = videoSeconds;
        }

        public String getText() {
            return text;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public PictureFrameRequest getPictureFrame() {
            return pictureFrame;
        }

        public Integer getAttachedTopicId() {
            return attachedTopicId;
        }
    }

    public Talk getTalk() {
        return talk;
    }

    /**
     * The attachment and its type must not be null, since switching on a null String throws
     * NullPointerException. Every branch passes the query as text and the label as videoSeconds,
     * and branches differ only in which of image, video and topic id is filled.
     */
    public static TalkRequest createTalkRequest(Attachment attachment) {
        final TalkRequest talkRequest;

        switch (attachment.getType()) {
            // default shares the none branch, so any unrecognised type, including a different
            // letter case such as youtube, is sent as a plain text talk.
            default:
            case "none":
                talkRequest = new TalkRequest(new Talk(
                        attachment.getQuery(),
                        null,
                        null,
                        null,
                        attachment.getLabel()
                ));
                break;
            case "image":
                talkRequest = new TalkRequest(new Talk(
                        attachment.getQuery(),
                        attachment.getImage(),
                        null,
                        null,
                        attachment.getLabel()
                ));
                break;
            case "topic":
                // Guards getTopic().getId(), which would throw on a null topic.
                if (attachment.getTopic() != null) {
                    talkRequest = new TalkRequest(new Talk(
                            attachment.getQuery(),
                            null,
                            null,
                            attachment.getTopic().getId(),
                            attachment.getLabel()
                    ));

                } else {
                    // no topic attached: send as a plain talk
                    talkRequest = new TalkRequest(new Talk(
                            attachment.getQuery(),
                            null,
                            null,
                            null,
                            attachment.getLabel()
                    ));
                }
                break;
            // Matched exactly in upper case, unlike the lower-case labels of the other types.
            case "YOUTUBE":
                talkRequest = new TalkRequest(new Talk(
                        attachment.getQuery(),
                        null,
                        attachment.getVideo(),
                        null,
                        attachment.getLabel()
                ));
                break;
        }

        return talkRequest;
    }
}
