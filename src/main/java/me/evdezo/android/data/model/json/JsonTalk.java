/*
 * Gson model of one talk: a post with text, an optional picture or video with its source details,
 * its author, replies, likes and topics. Most getters return fields as parsed. getImage and
 * getVideo turn the picture fields into Link and Video objects, and whether videoUrl is null
 * decides which of the two is returned. getAttachedTopic wraps the attached JSON topic in a new
 * Topic on each call.
 */
package me.evdezo.android.data.model.json;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.Video;

public class JsonTalk implements Serializable {
  private int id;
  private String text;
  @SerializedName("picture_url")
  private String pictureUrl;
  @SerializedName("video_url")
  private String videoUrl;

  /**
   * Kept as the string the server sends, not parsed into a number.
   */
  @SerializedName("video_seconds")
  private String videoSeconds;

  @SerializedName("picture_frame")
  private PictureFrame pictureFrame;
  @SerializedName("picture_source_title")
  private String pictureSourceTitle;
  @SerializedName("picture_source_url")
  private String pictureSourceUrl;
  @SerializedName("picture_source_description")
  private String pictureSourceDescription;
  @SerializedName("created_at")
  private Date createdAt;
  private String status;
  private JsonUser user;
  /**
   * Nested talks of the same shape; null when the key is absent.
   */
  private List<JsonTalk> replies;
  @SerializedName("liked_user_ids")
  private List<Integer> likedUserIds;
  private JsonTopic topic;
  @SerializedName("topic_ids")
  private List<Integer> topicIds;

  @SerializedName("attached_topic")
  private JsonTopic attachedTopic;

  @SerializedName("kind")
  private String kind;

  /**
   * The author's id as a plain int, 0 when user_id is absent; it is read separately from user.
   */
  @SerializedName("user_id")
  private int userId;

  public int getId() {
    return id;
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

  public PictureFrame getPictureFrame() {
    return pictureFrame;
  }

  public Topic getAttachedTopic() {
    // A fresh Topic is built on each call, so changes made to a returned object are not seen by
    // later calls.
    return attachedTopic == null ? null : new Topic(attachedTopic);
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getStatus() {
    return status;
  }

  public JsonUser getUser() {
    return user;
  }

  public List<JsonTalk> getReplies() {
    return replies;
  }

  public List<Integer> getLikedUserIds() {
    return likedUserIds;
  }

  public JsonTopic getTopic() {
    return topic;
  }

  /**
   * Only the exact status alive counts, and a null status gives false.
   */
  public boolean isAlive() {
    return "alive".equals(this.status);
  }

  public String getPictureSourceTitle() {
    return pictureSourceTitle;
  }

  public String getPictureSourceUrl() {
    return pictureSourceUrl;
  }

  public String getPictureSourceDescription() {
    return pictureSourceDescription;
  }

  public Link getImage() {
    Link image;
    // A picture is an image only when there is no video url; when both are set getVideo handles it
    // instead. With no picture, both methods return null.
    if (pictureUrl != null && videoUrl == null) {
      image = new Link(pictureUrl, pictureSourceUrl, pictureSourceTitle, pictureSourceDescription, pictureFrame);
    } else {
      image = null;
    }
    return image;
  }

  public Video getVideo() {
    Video video;
    if (pictureUrl != null && videoUrl != null) {
      // The video id is the v query parameter, so a url ending in watch?v=abc gives abc, and a url
      // without it gives a null id. getQueryParameter throws UnsupportedOperationException for a
      // non-hierarchical uri.
      Uri uri = Uri.parse(videoUrl);
      String id = uri.getQueryParameter("v");
      video = new Video(id, pictureUrl, videoUrl, pictureSourceTitle);
    } else {
      video = null;
    }
    return video;
  }

  public List<Integer> getTopicIds() {
    return topicIds;
  }

  public int getUserId() {
    return userId;
  }

  public String getKind() {
    return kind;
  }

  public String getVideoSeconds() {
    return videoSeconds;
  }
}
