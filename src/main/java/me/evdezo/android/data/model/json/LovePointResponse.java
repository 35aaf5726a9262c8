/*
 * Envelope for a love point response; the point itself sits under resources.love_point.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class LovePointResponse {
  private Meta meta;

  /**
   * A public field, readable directly; null when the JSON has no resources object.
   */
  public Resources resources;

  public class Resources {
    @SerializedName(value = "love_point")
    private JsonLovePoint lovePoint;

    public JsonLovePoint getLovePoint() {
      return lovePoint;
    }
  }
}
