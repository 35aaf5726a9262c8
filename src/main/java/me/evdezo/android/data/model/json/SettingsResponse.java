/*
 * Envelope for the app settings response; the Settings object sits under resources.settings.
 */
package me.evdezo.android.data.model.json;

public class SettingsResponse {
  private Resources resources;

  public Resources getResources() {
    return resources;
  }

  public class Resources {
    private Settings settings;

    public Settings getSettings() {
      return settings;
    }
  }
}
