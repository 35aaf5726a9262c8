/*
 * Carries EditProfileActivity's four edit-state strings through a saved Bundle, so both the edited
 * values and the loaded server values survive recreation.
 */
package me.evdezo.android.ui.profile;

import android.os.Bundle;

import icepick.Injector;

public class EditProfileActivity$$Icepick<T extends me.evdezo.android.ui.profile.EditProfileActivity> extends Injector.Object<T> {
  private static final Injector.Helper bundler = new Injector.Helper("me.evdezo.android.ui.profile.EditProfileActivity$$Icepick.");

  public void restore(T target, Bundle state) {
    // With no saved state the fields keep their defaults, leaving originalName null so onCreate
    // fetches the profile. A saved null originalName also restores as null, so a screen recreated
    // before loading finished fetches again.
    if (state == null) return;
    target.nickname = bundler.getString(state, "name");
    target.imageUrl = bundler.getString(state, "imageUrl");
    target.originalName = bundler.getString(state, "originalName");
    target.originalImageUrl = bundler.getString(state, "originalImageUrl");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    bundler.putString(state, "name", target.nickname);
    bundler.putString(state, "imageUrl", target.imageUrl);
    bundler.putString(state, "originalName", target.originalName);
    bundler.putString(state, "originalImageUrl", target.originalImageUrl);
  }
}
