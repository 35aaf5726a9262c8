/*
 * Fills the activity's list-view field from the settings_notification view on bind and sets it
 * back to null on unbind. A missing view fails at bind time with the quoted field name, and so
 * does a view that cannot be cast.
 */
package me.evdezo.android.ui.settings;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class SettingsNotificationActivity$$ViewBinder<T extends SettingsNotificationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_notification, "field 'settingsNotificationView'");
    target.settingsNotificationView = finder.castView(view, R.id.settings_notification, "field 'settingsNotificationView'");
  }

  @Override public void unbind(T target) {
    target.settingsNotificationView = null;
  }
}
