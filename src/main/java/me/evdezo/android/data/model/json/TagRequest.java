/*
 * Request entry for one tag by id, with its love point always set to 0 by the only constructor.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class TagRequest {
  private int id;

  public int getId() {
    return id;
  }

  @SerializedName(value = "love_point")
  private int lovePoint;

  public TagRequest(int id) {
    this.id = id;
    // Sent as love_point 0; no setter or other constructor changes it.
    this.lovePoint = 0;
  }
}
