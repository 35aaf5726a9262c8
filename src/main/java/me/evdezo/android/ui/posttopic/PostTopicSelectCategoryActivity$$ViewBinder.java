/*
 * Finds the ListView with id list in the activity and assigns it to the activity's list field. The
 * lookup fails if the view is missing or cannot be cast. unbind sets the field back to null.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

// Generated code from Butter Knife. Do not modify!
public class PostTopicSelectCategoryActivity$$ViewBinder<T extends me.evdezo.android.ui.posttopic.PostTopicSelectCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
