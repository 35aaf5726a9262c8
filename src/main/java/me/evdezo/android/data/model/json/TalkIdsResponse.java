/*
 * Envelope for a list of talk ids returned under resources.talk_ids.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TalkIdsResponse {
  private Resources resources;

  public Resources getResources() {
    return resources;
  }

  public class Resources {
    @SerializedName(value = "talk_ids")
    private List<Integer> talkIds;

    /**
     * Returned as parsed; null when the JSON has no talk_ids array.
     */
    public List<Integer> getTalkIds() {
      return talkIds;
    }
  }
}
