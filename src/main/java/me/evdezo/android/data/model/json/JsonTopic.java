/*
 * Gson model of a topic: title, description, title picture with its source details and crop frame,
 * video URL, owning user, tags, category, follow and talk counts and timestamps. The title picture
 * fields are also offered together as one Link through getImage. Collections are returned as
 * parsed except tags, which is never null.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.evdezo.android.data.model.Link;

public class JsonTopic implements Serializable {

  /**
   * These four title picture fields and pictureFrame are the inputs getImage bundles into a Link.
   */
  @SerializedName(value = "title_picture_source_description")
  private String titlePictureSourceDescription;

  @SerializedName(value = "title_picture_source_title")
  private String titlePictureSourceTitle;

  @SerializedName(value = "title_picture_source_url")
  private String titlePictureSourceUrl;

  @SerializedName(value = "title_picture_url")
  private String titlePictureUrl;

  @SerializedName(value = "video_url")
  private String videoUrl;

  @SerializedName(value = "title_picture_frame")
  private PictureFrame pictureFrame;

  @SerializedName(value = "updated_at")
  private Date updatedAt;

  @SerializedName(value = "created_at")
  private Date createdAt;

  @SerializedName(value = "description")
  private String topicDescription;

  /**
   * The primitive counts read 0 when their key is absent from the JSON.
   */
  @SerializedName(value = "followed_count")
  private int followedCount;

  @SerializedName(value = "user")
  private JsonUser user;

  @SerializedName(value = "status")
  private String status;

  @SerializedName(value = "talks_count")
  private int talksCount;

  @SerializedName(value = "last_talked_at")
  private Date lastTalkedAt;

  @SerializedName(value = "last_followed_at")
  private Date lastFollowedAt;

  private int id;

  private String title;

  private boolean followed;

  private List<JsonTag> tags;

  private Category category;

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getTitlePictureUrl() {
    return titlePictureUrl;
  }

  public PictureFrame getPictureFrame() {
    return pictureFrame;
  }

  public boolean getFollowed() {
    return followed;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  /**
   * Replaces a missing tags array with an empty list stored back in the field, so later calls
   * return that same list and callers never get null.
   */
  public List<JsonTag> getTags() {
    if (tags == null) {
      tags = new ArrayList<>();
    }
    return tags;
  }

  public int getFollowedCount() {
    return followedCount;
  }

  public int getTalksCount() {
    return talksCount;
  }

  public JsonUser getUser() {
    return user;
  }

  public String getStatus() {
    return status;
  }

  /**
   * True only when status is exactly the string alive; null or any other value gives false.
   */
  public boolean isAlive() {
    return "alive".equals(this.status);
  }

  public String getTitlePictureSourceDescription() {
    return titlePictureSourceDescription;
  }

  public String getTitlePictureSourceTitle() {
    return titlePictureSourceTitle;
  }

  public String getTitlePictureSourceUrl() {
    return titlePictureSourceUrl;
  }

  public String getTopicDescription() {
    return topicDescription;
  }

  /**
   * The picture URL alone decides the result: without it this returns null even if source details
   * exist, and with it the Link is built even when the source fields or frame are null.
   */
  public Link getImage() {
    if (this.titlePictureUrl != null) {
      return new Link(
          this.titlePictureUrl,
          this.titlePictureSourceUrl,
          this.titlePictureSourceTitle,
          this.titlePictureSourceDescription,
          this.pictureFrame);
    }
    return null;
  }

  public Date getLastTalkedAt() {
    return lastTalkedAt;
  }

  public Date getLastFollowedAt() {
    return lastFollowedAt;
  }

  public Category getCategory() {
    return category;
  }

  public String getVideoUrl() {
    return videoUrl;
  }
}
