/*
 * Serializable Gson model of a tag: its id, name and kind, its topic and follower counts, a love
 * point total, whether the viewer follows it, and the ids of its recent topics.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JsonTag implements Serializable {
  private int id;
  private String name;

  @SerializedName("topics_count")
  private int topicsCount;

  @SerializedName("followed_count")
  private int followedCount;

  @SerializedName("love_point")
  private int lovePoint;

  /**
   * Read through getFollowed; it is false when the key is absent.
   */
  private boolean followed;

  /**
   * Null rather than empty when recent_topic_ids is missing.
   */
  @SerializedName("recent_topic_ids")
  private List<Integer> recentTopicIds;

  /**
   * A separate count from topics_count, read from its own key.
   */
  @SerializedName("follow_topics_count")
  private int followTopicsCount;

  private String kind;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getTopicsCount() {
    return topicsCount;
  }

  public int getFollowedCount() {
    return followedCount;
  }

  public int getLovePoint() {
    return lovePoint;
  }

  public boolean getFollowed() {
    return followed;
  }

  public List<Integer> getRecentTopicIds() {
    return recentTopicIds;
  }

  public int getFollowTopicsCount() {
    return followTopicsCount;
  }

  public String getKind() {
    return kind;
  }
}
