/*
 * JSON result of a Wowow preview authorization: user, member and vcms user ids, the topic ids
 * involved and an auth flag. The fields are package-private, so same-package code can read them
 * directly as well as through the getters.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JsonWowowPreviewAuth implements Serializable {
  @SerializedName(value = "user_id")
  int userId;

  public int getUserId() {
    return userId;
  }

  @SerializedName(value = "member_id")
  String memberId;

  public String getMemberId() {
    return memberId;
  }

  @SerializedName(value = "vcms_user_id")
  int vcmsUserId;

  public int getVcmsUserId() {
    return vcmsUserId;
  }

  @SerializedName(value = "topic_ids")
  List<Integer> topicIds;

  /**
   * Returned as parsed; null when the JSON has no topic_ids.
   */
  public List<Integer> getTopicIds() {
    return topicIds;
  }

  /**
   * Unannotated, so it is read from a key named auth and is false when that key is absent.
   */
  boolean auth;

  public boolean isAuth() {
    return auth;
  }
}
