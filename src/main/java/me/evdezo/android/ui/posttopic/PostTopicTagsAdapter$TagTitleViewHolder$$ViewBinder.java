/*
 * Fills TagTitleViewHolder.tagView from the required view with id tag when the holder is bound,
 * and sets it back to null on unbind.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class PostTopicTagsAdapter$TagTitleViewHolder$$ViewBinder<T extends PostTopicTagsAdapter.TagTitleViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the view is missing, findRequiredView fails, and its message names this field.
    view = finder.findRequiredView(source, R.id.tag, "field 'tagView'");
    target.tagView = finder.castView(view, R.id.tag, "field 'tagView'");
  }

  @Override public void unbind(T target) {
    target.tagView = null;
  }
}
