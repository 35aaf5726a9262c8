/*
 * Fills a DowntimeActivity's three view fields from its layout by id, and makes a tap on the
 * maintenance_twitter button call onClickedMaintenanceTwitterButton. unbind later clears those
 * fields. bind needs the layout already set, because every lookup is required.
 */
package me.evdezo.android.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class DowntimeActivity$$ViewBinder<T extends DowntimeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field or method, when the id is absent, so a
    // missing view shows up at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.maintenance_image, "field 'maintenanceImageView'");
    target.maintenanceImageView = finder.castView(view, R.id.maintenance_image, "field 'maintenanceImageView'");
    view = finder.findRequiredView(source, R.id.maintenance_header, "field 'maintenanceHeaderView'");
    target.maintenanceHeaderView = finder.castView(view, R.id.maintenance_header, "field 'maintenanceHeaderView'");
    view = finder.findRequiredView(source, R.id.maintenance_message, "field 'maintenanceMessageView'");
    target.maintenanceMessageView = finder.castView(view, R.id.maintenance_message, "field 'maintenanceMessageView'");
    view = finder.findRequiredView(source, R.id.maintenance_twitter, "method 'onClickedMaintenanceTwitterButton'");
    // The debouncing listener drops repeat taps that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickedMaintenanceTwitterButton();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.maintenanceImageView = null;
    target.maintenanceHeaderView = null;
    target.maintenanceMessageView = null;
  }
}
