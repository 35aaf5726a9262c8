/*
 * Finds the list and empty-text views by id in the source and assigns them, cast, to the
 * fragment's fields. unbind sets both to null so no view stays referenced once the fragment's view
 * is gone.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class ProfileTalkListFragment$$ViewBinder<T extends ProfileTalkListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
  }

  @Override
  public void unbind(T target) {
    target.list = null;
    target.emptyText = null;
  }
}
