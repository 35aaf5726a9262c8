/*
 * Wires the profile screen: six fields are found by id and cast, and the evdezo card and the
 * settings view get click listeners that call onEvdezoCardClicked and onSettingsClick. The
 * listeners are ButterKnife DebouncingOnClickListener instances, which drop a repeat click that
 * arrives before the previous one has been handled. unbind nulls the six fields only.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when an id is absent. The quoted text names the field or method in
    // that error.
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'appbar'");
    target.appbar = finder.castView(view, R.id.appbar, "field 'appbar'");
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.evdezo_point_view, "field 'evdezoPointView'");
    target.evdezoPointView = finder.castView(view, R.id.evdezo_point_view, "field 'evdezoPointView'");
    // The card view is looked up only to receive the listener and is not stored on the target.
    view = finder.findRequiredView(source, R.id.evdezo_card, "method 'onEvdezoCardClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        // target is final in bind, which lets the listener call back into the activity on each
        // click.
        target.onEvdezoCardClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings, "method 'onSettingsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onSettingsClick();
      }
    });
  }

  /**
   * The listeners on evdezo_card and settings are left attached; only the fields are cleared here.
   */
  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.appbar = null;
    target.profileImageView = null;
    target.nameView = null;
    target.viewPager = null;
    target.evdezoPointView = null;
  }
}
