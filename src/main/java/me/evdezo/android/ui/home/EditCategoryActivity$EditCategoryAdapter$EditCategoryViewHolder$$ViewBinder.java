/*
 * Binds the four views of one category row (the check box, title, icon and drop label) into an
 * EditCategoryViewHolder, and clears them again on unbind. Here source is the row's item view, so
 * each id is looked up within that row only.
 */
package me.evdezo.android.ui.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class EditCategoryActivity$EditCategoryAdapter$EditCategoryViewHolder$$ViewBinder<T extends EditCategoryActivity.EditCategoryAdapter.EditCategoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a row layout lacking any of the four ids fails when the holder
    // is created, not on first use.
    view = finder.findRequiredView(source, R.id.check, "field 'checkCategory'");
    target.checkCategory = finder.castView(view, R.id.check, "field 'checkCategory'");
    view = finder.findRequiredView(source, R.id.category_title, "field 'categoryTitle'");
    target.categoryTitle = finder.castView(view, R.id.category_title, "field 'categoryTitle'");
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
    target.categoryIcon = finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.category_drop, "field 'categoryDrop'");
    target.categoryDrop = finder.castView(view, R.id.category_drop, "field 'categoryDrop'");
  }

  @Override public void unbind(T target) {
    target.checkCategory = null;
    target.categoryTitle = null;
    target.categoryIcon = null;
    target.categoryDrop = null;
  }
}
