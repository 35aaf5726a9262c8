/*
 * Envelope for the push notification settings list returned under resources.push_settings.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettingsNotificationResponse {
  private Resources resources;

  public Resources getResources() {
    return resources;
  }

  public class Resources {
    @SerializedName(value = "push_settings")
    private List<SettingsNotification> settingsNotifications;

    /**
     * Returned as parsed; null when the JSON has no push_settings array.
     */
    public List<SettingsNotification> getSettingsNotifications() {
      return settingsNotifications;
    }
  }
}
