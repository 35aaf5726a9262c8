/*
 * Notification setting entry with an id, a name, a description and a silent flag, exposed only
 * through getters.
 */
package me.evdezo.android.data.model.json;

/**
 * One entry of "push_settings".
 */
public class SettingsNotification {
  private int id;
  private String name;
  private String description;
  private boolean silent;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public boolean isSilent() {
    return silent;
  }
}
