/*
 * Envelope for a sync point response: the synced point total and a level under resources.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class SyncPointResponse {
  private Resources resources;

  public Resources getResources() {
    return resources;
  }

  /**
   * Both values are primitive ints, so each reads 0 when its key is absent.
   */
  public class Resources {
    @SerializedName(value = "sync_point")
    private int syncPoint;

    public int getSyncPoint() {
      return syncPoint;
    }

    private int level;

    public int getLevel() {return level;}
  }
}
