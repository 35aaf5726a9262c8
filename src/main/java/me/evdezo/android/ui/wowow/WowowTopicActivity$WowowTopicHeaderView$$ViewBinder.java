/*
 * Binds the header view's description container, description text and empty-talks placeholder from
 * the layout that the header inflated into itself, and clears those fields again on unbind.
 */
package me.evdezo.android.ui.wowow;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class WowowTopicActivity$WowowTopicHeaderView$$ViewBinder<T extends WowowTopicActivity.WowowTopicHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.description_container, "field 'descriptionContainer'");
    target.descriptionContainer = finder.castView(view, R.id.description_container, "field 'descriptionContainer'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    // talksEmptyView is declared as a plain View, so the found view is assigned directly without a
    // cast.
    view = finder.findRequiredView(source, R.id.talks_empty, "field 'talksEmptyView'");
    target.talksEmptyView = view;
  }

  @Override public void unbind(T target) {
    target.descriptionContainer = null;
    target.description = null;
    target.talksEmptyView = null;
  }
}
