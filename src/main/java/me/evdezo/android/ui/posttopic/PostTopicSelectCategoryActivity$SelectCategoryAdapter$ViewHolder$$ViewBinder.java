/*
 * Fills a row holder's two ImageView fields and one TextView field from the row view passed as
 * source. Each lookup is required, so it fails when an id is absent from the row layout, and each
 * view is cast to its field's type. unbind nulls all three fields, so the holder no longer
 * references the row's views.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

// Generated code from Butter Knife. Do not modify!
public class PostTopicSelectCategoryActivity$SelectCategoryAdapter$ViewHolder$$ViewBinder<T extends me.evdezo.android.ui.posttopic.PostTopicSelectCategoryActivity.SelectCategoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon'");
    target.categoryIcon = finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryName'");
    target.categoryName = finder.castView(view, R.id.category_name, "field 'categoryName'");
    view = finder.findRequiredView(source, R.id.selected_icon, "field 'selectedIcon'");
    target.selectedIcon = finder.castView(view, R.id.selected_icon, "field 'selectedIcon'");
  }

  @Override public void unbind(T target) {
    target.categoryIcon = null;
    target.categoryName = null;
    target.selectedIcon = null;
  }
}
