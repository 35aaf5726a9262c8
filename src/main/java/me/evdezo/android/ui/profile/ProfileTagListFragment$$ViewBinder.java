/*
 * Looks up the list and empty-text views by id in the given source and stores them, cast, in the
 * fragment's fields. unbind sets both fields back to null, so the fragment holds no view after
 * teardown.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class ProfileTagListFragment$$ViewBinder<T extends me.evdezo.android.ui.profile.ProfileTagListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent instead of leaving the field null, so the
    // layout must contain both ids.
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
