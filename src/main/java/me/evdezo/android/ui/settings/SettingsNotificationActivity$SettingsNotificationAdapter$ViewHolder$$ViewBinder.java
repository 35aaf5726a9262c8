/*
 * Fills a list row holder's name text view and check box from the row view, and sets both back to
 * null on unbind. Both lookups are required, so a row layout lacking either id fails at bind time
 * with the quoted field name.
 */
package me.evdezo.android.ui.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class SettingsNotificationActivity$SettingsNotificationAdapter$ViewHolder$$ViewBinder<T extends SettingsNotificationActivity.SettingsNotificationAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_notification_name, "field 'settingNameView'");
    target.settingNameView = finder.castView(view, R.id.settings_notification_name, "field 'settingNameView'");
    view = finder.findRequiredView(source, R.id.settings_notification_checked, "field 'settingsNotificationChecked'");
    target.settingsNotificationChecked = finder.castView(view, R.id.settings_notification_checked, "field 'settingsNotificationChecked'");
  }

  /**
   * Only the holder's fields are cleared; the row view itself is left as it is.
   */
  @Override public void unbind(T target) {
    target.settingNameView = null;
    target.settingsNotificationChecked = null;
  }
}
