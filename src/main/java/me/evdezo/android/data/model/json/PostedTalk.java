/*
 * JSON model of a posted talk: id and text, an optional picture or video with source details and
 * crop frame, the topic it belongs to, an optional attached topic, the talk it replies to, the
 * users who liked it, its poster's id, a status string and its creation time.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PostedTalk {
  private int id;

  private String text;

  @SerializedName(value = "picture_url")
  private String pictureUrl;

  @SerializedName(value = "video_url")
  private String videoUrl;

  /**
   * A boxed Integer, so null means no attached topic, while the primitive replyToTalkId below
   * reads 0 when absent.
   */
  @SerializedName(value = "attached_topic_id")
  private Integer attachedTopicId;

  /**
   * Returned as parsed; null when the JSON has no liked_user_ids.
   */
  @SerializedName(value = "liked_user_ids")
  private List<Integer> likedUserIds;

  @SerializedName(value = "reply_to_talk_id")
  private int replyToTalkId;

  @SerializedName(value = "created_at")
  private Date createdAt;

  @SerializedName(value = "status")
  private String status;

  /**
   * These source fields mirror JsonTopic's title picture source fields, but nothing here combines
   * them into a Link.
   */
  @SerializedName(value = "picture_source_title")
  private String pictureSourceTitle;

  @SerializedName(value = "picture_source_url")
  private String pictureSourceUrl;

  @SerializedName(value = "picture_source_description")
  private String pictureSourceDescription;

  @SerializedName(value = "user_id")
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

  public Integer getAttachedTopicId() {
    return attachedTopicId;
  }

  public List<Integer> getLikedUserIds() {
    return likedUserIds;
  }

  public int getReplyToTalkId() {
    return replyToTalkId;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public String getStatus() {
    return status;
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

  public int getUserId() {
    return userId;
  }

  public Integer getTopicId() {
    return topicId;
  }

  /**
   * Also boxed, so a missing topic_id reads as null rather than 0.
   */
  @SerializedName(value = "topic_id")
  private Integer topicId;

  /**
   * Null when the talk has no picture_frame.
   */
  @SerializedName(value = "picture_frame")
  private PictureFrame pictureFrame;

  public PictureFrame getPictureFrame() {
    return pictureFrame;
  }
}
