/*
 * Holds a JSON status payload: a nested status object with an alive flag and a dialog of image
 * URL, header, message and link URL, read through flat getters on the outer class.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EvdezoStatus implements Serializable {
  private Status status;

  /**
   * Reads straight through the nested status object, so the payload must contain one; with status
   * null every getter here throws NullPointerException.
   */
  public boolean isAlive() {
    return this.status.alive;
  }

  /**
   * Each dialog getter also needs the dialog object to be present, and returns null for a key
   * missing inside it.
   */
  public String getImageUrl() {
    return this.status.dialog.imageUrl;
  }
  public String getHeader() {
    return this.status.dialog.header;
  }
  public String getMessage() {
    return this.status.dialog.message;
  }
  public String getUrl() {
    return this.status.dialog.url;
  }

  static class Status implements Serializable {
    private boolean alive;
    private Dialog dialog;

    static class Dialog implements Serializable {
      @SerializedName(value = "image_url")
      private String imageUrl;
      private String header;
      private String message;
      private String url;
    }
  }
}
