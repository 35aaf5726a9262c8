package me.evdezo.android.data.model.json;

import java.io.Serializable;

/**
 * Fields take their JSON keys unchanged; missing numbers read as 0 and missing objects as null.
 */
public class JsonAchievement implements Serializable {

  private int level;
  private String label;
  private int point;
  private JsonTag tag;

  public int getLevel() {
    return level;
  }

  public String getLabel() {
    return label;
  }

  public int getPoint() {
    return point;
  }

  public JsonTag getTag() {
    return tag;
  }
}
