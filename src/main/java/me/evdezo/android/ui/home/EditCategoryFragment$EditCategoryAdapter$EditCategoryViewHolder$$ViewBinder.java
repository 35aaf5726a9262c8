/*
 * Wires a category row's views into its view holder. Each of the four fields is looked up as a
 * required view and cast, and the title and icon both get a debouncing click listener that calls
 * onClickedBody. unbind clears the fields but leaves the listeners on the views.
 */
package me.evdezo.android.ui.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class EditCategoryFragment$EditCategoryAdapter$EditCategoryViewHolder$$ViewBinder<T extends EditCategoryFragment.EditCategoryAdapter.EditCategoryViewHolder>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout without this id makes findRequiredView fail, naming the field in the given
    // description.
    view = finder.findRequiredView(source, R.id.check, "field 'checkCategory'");
    target.checkCategory = finder.castView(view, R.id.check, "field 'checkCategory'");
    view = finder.findRequiredView(source, R.id.category_title, "field 'categoryTitle' and method 'onClickedBody'");
    target.categoryTitle = finder.castView(view, R.id.category_title, "field 'categoryTitle'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickedBody();
      }
    });
    view = finder.findRequiredView(source, R.id.category_icon, "field 'categoryIcon' and method 'onClickedBody'");
    target.categoryIcon = finder.castView(view, R.id.category_icon, "field 'categoryIcon'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickedBody();
      }
    });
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
