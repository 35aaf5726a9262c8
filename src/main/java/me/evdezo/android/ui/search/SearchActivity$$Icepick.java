package me.evdezo.android.ui.search;

import android.os.Bundle;

import b.b_2;

/**
 * Keeps query across recreation under a key prefixed with the class name. A null bundle leaves the
 * field as it was.
 */
public class SearchActivity$$Icepick<T extends me.evdezo.android.ui.search.SearchActivity> extends b_2.b_3<T> {
  private static final b_2.a_2 bundleHelper = new b_2.a_2("me.evdezo.android.ui.search.SearchActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.query = bundleHelper.a(state,"query");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    bundleHelper.a(state,"query",target.query);
  }

}
