/*
 * Looks up the RecyclerView with id list in an EditCategoryActivity's layout and stores it in the
 * list field; unbind clears that field. The lookup fails at bind time if the id is missing.
 */
package me.evdezo.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class EditCategoryActivity$$ViewBinder<T extends EditCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
