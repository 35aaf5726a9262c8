package me.evdezo.android.ui.home;

import android.os.Bundle;

import b.b_2;

/**
 * Only topicSuffixList survives saved state. A null bundle leaves the field untouched.
 */
public class HomeActivity$$Icepick<T extends HomeActivity> extends b_2.b_3<T> {
  private static final b_2.a_2 bundler =
      new b_2.a_2("me.evdezo.android.ui.home.HomeActivity$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.topicSuffixList = bundler.d(state, "topicSuffixList");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    bundler.a(state, "topicSuffixList", target.topicSuffixList);
  }
}
