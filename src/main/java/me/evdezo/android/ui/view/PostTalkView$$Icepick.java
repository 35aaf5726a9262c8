package me.evdezo.android.ui.view;

import b.b_2;

/** Saves and restores instance state for Icepick */
public class PostTalkView$$Icepick<T extends me.evdezo.android.ui.view.PostTalkView> extends b_2.c_2<T> {
  /**
   * Keys carry this class name as a prefix so they don't clash with other state stored in the same
   * bundle.
   */
  private static final b_2.a_2 bundleHelper = new b_2.a_2("me.evdezo.android.ui.view.PostTalkView$$Icepick.");
  /**
   * Only text is read back here; the superclass then restores its own part from the same bundle.
   */
  @Override public android.os.Parcelable restore(T target, android.os.Parcelable state) {
    android.os.Bundle bundle = (android.os.Bundle) state;
    target.text = bundleHelper.a(bundle, "text");
    return super.restore(target, bundleHelper.a(bundle));
  }

  @Override public android.os.Parcelable save(T target, android.os.Parcelable state) {
    android.os.Bundle bundle = bundleHelper.a(super.save(target, state));
    bundleHelper.a(bundle, "text", target.text);
    return bundle;
  }
}
