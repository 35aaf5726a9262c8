/*
 * Release note with a title, a description and an image URL; the image URL is read from the JSON
 * key "image_url" through Gson's SerializedName.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonReleaseNote implements Serializable {
  private String title;
  private String description;

  @SerializedName("image_url")
  private String imageUrl;

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getImageUrl() {
    return imageUrl;
  }
}
