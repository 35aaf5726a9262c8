/*
 * Models one YouTube search result item and turns it into a VideoRequest. The id object supplies
 * the video id, and the snippet supplies the title and thumbnails. getVideoRequest combines a
 * watch URL built from the id, the high thumbnail URL and the raw title. The nested classes are
 * inner rather than static and mirror the JSON's nesting.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YoutubeVideoItem implements Serializable {

    private String kind;
    private String etag;
    private ItemId id;
    private Snippet snippet;

    public class ItemId implements Serializable {
        private String kind;
        private String videoId;

        public String getKind() {
            return this.kind;
        }

        public String getVideoId() {
            return this.videoId;
        }

    }

    public class Snippet implements Serializable {

        private String title;
        private String description;
        private Snippet.Thumbnails thumbnails;


        public class Thumbnails implements Serializable {
            /**
             * The JSON key default is a Java keyword, so the annotation maps it to
             * defaultThumbnail.
             */
            @SerializedName("default")
            private Snippet.Thumbnails.Thumbnail defaultThumbnail;
            @SerializedName("medium")
            private Snippet.Thumbnails.Thumbnail mediumThumbnail;
            @SerializedName("high")
            private Snippet.Thumbnails.Thumbnail highThumbnail;

            public class Thumbnail implements Serializable {
                private String url;

                public String getUrl() {
                    return url;
                }
            }

            public Thumbnail getDefaultThumbnail() {
                return this.defaultThumbnail;
            }

            public Thumbnail getMediumThumbnail() {
                return this.mediumThumbnail;
            }

            public Thumbnail getHighThumbnail() {
                return this.highThumbnail;
            }
        }

        public String getTitle() {
            return this.title;
        }

        public Snippet.Thumbnails getThumbnails() {
            return this.thumbnails;
        }

    }


    /**
     * Appends the video id to the fixed watch-page prefix. id must not be null, and a null videoId
     * puts the text null into the URL.
     */
    public String getVideoUrl() {
        return "https://www.youtube.com/watch?v=" + id.getVideoId();
    }

    /**
     * Always uses the high thumbnail. snippet, thumbnails and the high entry must all be present,
     * or this throws NullPointerException.
     */
    public String getThumbnailUrl() {
        return this.snippet.getThumbnails().getHighThumbnail().getUrl();
    }

    public String getTitle() {
        return this.snippet.getTitle();
    }

    public Snippet getSnippet() {
        return this.snippet;
    }

    public String getVideoId() {
        return this.id.getVideoId();
    }

    /**
     * Arguments follow VideoRequest's constructor order of content URL, id, thumbnail and title.
     * The title stays raw here and is shortened only when VideoRequest.getVideoTitle is read.
     */
    public VideoRequest getVideoRequest() {
        return new VideoRequest(getVideoUrl(), getVideoId(), getThumbnailUrl(), getTitle());
    }
}
