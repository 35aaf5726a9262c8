/*
 * Saves HomeActivity's topicSuffixList into a Bundle and restores it with Icepick, chaining to the
 * parent injector so inherited state is handled too. A null bundle on restore leaves the field
 * unchanged.
 */
package me.evdezo.android.ui.home;

import android.os.Bundle;

import icepick.Injector;

public class HomeActivity$$Icepick<T extends HomeActivity> extends Injector.Object<T> {
  private static final Injector.Helper bundler =
      new Injector.Helper("me.evdezo.android.ui.home.HomeActivity$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.topicSuffixList = bundler.getStringArrayList(state, "topicSuffixList");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    bundler.putStringArrayList(state, "topicSuffixList", target.topicSuffixList);
  }
}
