/*
 * Binds gridView and progressBar of SelectProfileImageActivity by id, and both ids are required.
 * progressBar is stored as a plain View with no cast, and unbind nulls both fields.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class SelectProfileImageActivity$$ViewBinder<T extends me.evdezo.android.ui.profile.SelectProfileImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.grid, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = view;
  }

  @Override public void unbind(T target) {
    target.gridView = null;
    target.progressBar = null;
  }
}
