/*
 * Saves SearchActivity's query string into a Bundle under a key prefixed with this class's name,
 * and restores it. restore leaves the field unchanged when the bundle is null, as on a first
 * launch.
 */
package me.evdezo.android.ui.search;

import android.os.Bundle;

import icepick.Injector;

public class SearchActivity$$Icepick<T extends me.evdezo.android.ui.search.SearchActivity> extends Injector.Object<T> {
  private static final Injector.Helper bundleHelper = new Injector.Helper("me.evdezo.android.ui.search.SearchActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.query = bundleHelper.getString(state,"query");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.putString(state,"query",target.query);
  }

}
