/*
 * Envelope for a list of talks: paging meta plus resources that hold the talks next to separate
 * lists of posting users, the topics they belong to and the topics attached to them.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostedTalkResponse {
  private Meta meta;

  private Resources resources;

  public Meta getMeta() {
    return meta;
  }

  public Resources getResources() {
    return resources;
  }

  /**
   * All four lists are returned as parsed, so any of them can be null when its key is missing.
   */
  public class Resources {
    private List<PostedTalk> talks;

    public List<PostedTalk> getTalks() {
      return talks;
    }

    /**
     * The JSON key is the singular posted_user, although it holds a list.
     */
    @SerializedName(value = "posted_user")
    private List<JsonUser> postedUsers;

    @SerializedName(value = "belonged_topics")
    private List<JsonTopic> belongedTopics;

    @SerializedName(value = "attached_topics")
    private List<JsonTopic> attachedTopics;

    public List<JsonUser> getPostedUsers() {
      return postedUsers;
    }

    public List<JsonTopic> getBelongedTopics() {
      return belongedTopics;
    }

    public List<JsonTopic> getAttachedTopics() {
      return attachedTopics;
    }
  }
}
