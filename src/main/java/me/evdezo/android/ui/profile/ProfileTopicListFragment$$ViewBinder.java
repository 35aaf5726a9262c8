/*
 * Resolves the list and empty-text views by id in the source and puts them, cast, into the
 * fragment's fields. unbind clears both fields to null so the fragment keeps no views after its
 * view is destroyed.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class ProfileTopicListFragment$$ViewBinder<T extends ProfileTopicListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.emptyText = null;
  }
}
