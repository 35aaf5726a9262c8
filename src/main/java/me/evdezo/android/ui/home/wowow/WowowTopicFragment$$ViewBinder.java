/*
 * Finds the fragment's list and empty-text views by id in the given source and assigns them to its
 * fields, failing if either view is absent.
 */
package me.evdezo.android.ui.home.wowow;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class WowowTopicFragment$$ViewBinder<T extends WowowTopicFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_text, "field 'emptyView'");
  }

  /**
   * Drops both view references when the fragment's view is released.
   */
  @Override public void unbind(T target) {
    target.list = null;
    target.emptyView = null;
  }
}
