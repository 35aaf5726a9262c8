/*
 * Connects EditProfileActivity to its layout. It stores the profile picture and name views in
 * their fields and sends clicks on the change-icon and change-nickname buttons to the activity's
 * handlers. The two buttons are looked up only to attach listeners and are not kept in fields.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class EditProfileActivity$$ViewBinder<T extends me.evdezo.android.ui.profile.EditProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.change_icon, "method 'onChangeIconButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeIconButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.change_nickname, "method 'onChangeNicknameClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeNicknameClicked();
      }
    });
  }

  /**
   * Only the two stored fields are cleared; the button listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.nameView = null;
  }
}
