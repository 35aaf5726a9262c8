/*
 * Category record with an id, a name and whether it is followed; changeFollowState toggles that
 * flag in place without sending anything.
 */
package me.evdezo.android.data.model.json;

import java.io.Serializable;

public class Category implements Serializable {
  private int id;
  private String name;
  private boolean followed;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean getFollowed() {
    return followed;
  }

  public void changeFollowState() {
    followed = !followed;
  }
}
