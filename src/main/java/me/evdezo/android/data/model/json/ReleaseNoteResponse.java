/*
 * Envelope for a release note response; the note sits under resources.release_note.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class ReleaseNoteResponse {
  private Resources resources;

  public Resources getResources() {
    return resources;
  }

  public class Resources {
    @SerializedName(value = "release_note")
    private JsonReleaseNote releaseNote;

    /**
     * Null when the JSON has no release_note object.
     */
    public JsonReleaseNote getReleaseNote() {
      return releaseNote;
    }
  }
}
