package me.evdezo.android.ui.wowow;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Saves and restores only the text field, under a key prefixed with this class name. Attachment
 * state and the topic count are not kept.
 */
public class DarkPostTalkView$$Icepick<T extends DarkPostTalkView> extends b.b_2.c_2<T> {
  private static final b.b_2.a_2 bundleHelper = new b.b_2.a_2("me.evdezo.android.ui.wowow.DarkPostTalkView$$Icepick.");

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.text = bundleHelper.a(bundle, "text");
    return super.restore(target, bundleHelper.a(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = bundleHelper.a(super.save(target, state));
    bundleHelper.a(bundle, "text", target.text);
    return bundle;
  }
}
