/*
 * Saves and restores EditNicknameActivity's nickname field in a Bundle under the key "name", so
 * text being edited survives the activity being recreated.
 */
package me.evdezo.android.ui.profile;

import android.os.Bundle;

import icepick.Injector;

public class EditNicknameActivity$$Icepick<T extends me.evdezo.android.ui.profile.EditNicknameActivity> extends Injector.Object<T> {
  private static final Injector.Helper bundler = new Injector.Helper("me.evdezo.android.ui.profile.EditNicknameActivity$$Icepick.");

  public void restore(T target, Bundle state) {
    // With no saved state nickname stays null, which onCreate reads as a fresh start and fills
    // from the intent extra.
    if (state == null) return;
    target.nickname = bundler.getString(state, "name");
    super.restore(target, state);
  }

  public void save(T target, Bundle state) {
    super.save(target, state);
    bundler.putString(state, "name", target.nickname);
  }
}
