/*
 * Saves and restores the view's draft text through Icepick. save stores the superclass state as
 * the parent inside a Bundle and adds text under the helper's prefixed key. restore reads text
 * back, then passes the parent state on to the superclass.
 */
package me.evdezo.android.ui.view;

import icepick.Injector;

/** Saves and restores instance state for Icepick */
public class PostTalkView$$Icepick<T extends me.evdezo.android.ui.view.PostTalkView> extends Injector.View<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("me.evdezo.android.ui.view.PostTalkView$$Icepick.");
  @Override public android.os.Parcelable restore(T target, android.os.Parcelable state) {
    android.os.Bundle bundle = (android.os.Bundle) state;
    target.text = bundleHelper.getString(bundle, "text");
    return super.restore(target, bundleHelper.getParent(bundle));
  }

  @Override public android.os.Parcelable save(T target, android.os.Parcelable state) {
    android.os.Bundle bundle = bundleHelper.putParent(super.save(target, state));
    bundleHelper.putString(bundle, "text", target.text);
    return bundle;
  }
}
