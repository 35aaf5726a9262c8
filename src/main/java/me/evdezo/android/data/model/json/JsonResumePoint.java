/*
 * Gson model carrying a single long resume_point value, which is 0 when absent.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class JsonResumePoint {
  @SerializedName("resume_point")
  private long resumePoint;

  public long getResumePoint() {
    return resumePoint;
  }
}
