/*
 * JSON summary of a topic's followers: a list of users, a total count and the time of the last
 * update.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class JsonTopicFollowSummary implements Serializable {
  /**
   * Returned as parsed, so it is null when the JSON has no users key, unlike the defaulting lists
   * in JsonUser.
   */
  private List<JsonUser> users;

  public List<JsonUser> getUsers() {
    return users;
  }

  @SerializedName(value = "total_count")
  private int totalCount;

  public int getTotalCount() {
    return totalCount;
  }

  @SerializedName(value = "updated_at")
  private Date updatedAt;

  public Date getUpdatedAt() {
    return updatedAt;
  }
}
