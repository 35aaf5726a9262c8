/*
 * Finds the footer row's entry label by id within the row view and stores it on the
 * FooterViewHolder, which sets its text right after binding; unbind clears it.
 */
package me.evdezo.android.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class EditCategoryActivity$EditCategoryAdapter$FooterViewHolder$$ViewBinder<T extends EditCategoryActivity.EditCategoryAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.entry, "field 'entry'");
    target.entry = finder.castView(view, R.id.entry, "field 'entry'");
  }

  @Override public void unbind(T target) {
    target.entry = null;
  }
}
