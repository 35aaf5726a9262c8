/*
 * Envelope for a single tag response; the tag sits under resources.tag.
 */
package me.evdezo.android.data.model.json;

public class TagResponse {
  private Resources resources;

  public Resources getResources() {
    return resources;
  }

  public class Resources {
    private JsonTag tag;

    public JsonTag getTag() {
      return tag;
    }
  }
}
