/*
 * Binds the fragment's list field to the required view with id list in the inflated layout,
 * casting it to the field's type; unbind sets the field back to null.
 */
package me.evdezo.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class EditCategoryFragment$$ViewBinder<T extends EditCategoryFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
