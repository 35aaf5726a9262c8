/*
 * Keeps the view's text field across saved state: save wraps the parent state in a Bundle and adds
 * text under a class-prefixed key. restore reads text back and hands the unwrapped parent state to
 * super, so it expects the Bundle that save produced.
 */
package me.evdezo.android.ui.wowow;

import android.os.Bundle;
import android.os.Parcelable;

import icepick.Injector;

public class DarkPostTalkView$$Icepick<T extends DarkPostTalkView> extends Injector.View<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("me.evdezo.android.ui.wowow.DarkPostTalkView$$Icepick.");

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.text = bundleHelper.getString(bundle, "text");
    return super.restore(target, bundleHelper.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = bundleHelper.putParent(super.save(target, state));
    bundleHelper.putString(bundle, "text", target.text);
    return bundle;
  }
}
