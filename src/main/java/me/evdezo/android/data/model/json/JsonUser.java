/*
 * Gson model of a user: id, name, face picture URL, liked and follow counts, a status string and
 * lists of recent topic ids and recently followed topic ids. The two id lists never come back
 * null, and isAlive turns the status string into a flag.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonUser implements Serializable {
  private int id;
  private String name;

  @SerializedName(value = "face_picture_url")
  private String facePictureUrl;

  /**
   * Primitive counts read 0 when the key is absent.
   */
  @SerializedName(value = "all_liked_count")
  private int allLikedCount;

  private String status;

  @SerializedName(value = "follow_topics_count")
  private int followTopicsCount;

  @SerializedName(value = "follow_tags_count")
  private int followTagsCount;

  @SerializedName(value = "recent_topic_ids")
  private List<Integer> recentTopicIds;

  @SerializedName(value = "recent_follow_topic_ids")
  private List<Integer> recentFollowTopicIds;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getFacePictureUrl() {
    return facePictureUrl;
  }

  public int getAllLikedCount() {
    return allLikedCount;
  }

  public String getStatus() {
    return status;
  }

  public int getFollowTopicsCount() {
    return followTopicsCount;
  }

  public int getFollowTagsCount() {
    return followTagsCount;
  }

  /**
   * Substitutes a new empty list without storing it, so while the key is missing each call returns
   * a fresh list and anything added to it is lost.
   */
  public List<Integer> getRecentTopicIds() {
    return recentTopicIds == null ? new ArrayList<>() : recentTopicIds;
  }

  /**
   * Same rule as getRecentTopicIds: null from the JSON becomes a fresh, unstored empty list.
   */
  public List<Integer> getRecentFollowTopicIds() {
    return recentFollowTopicIds == null ? new ArrayList<>() : recentFollowTopicIds;
  }

  /**
   * Same test as JsonTopic.isAlive: only the exact string alive counts, and a null status gives
   * false.
   */
  public boolean isAlive() {
    return "alive".equals(this.status);
  }
}
