/*
 * Binds the section header row's label for SectionHeaderViewHolder. bind looks up the required
 * view with id section_header_label in the item view, casts it and stores it in headerLabel.
 * unbind sets that field back to null.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class PostTopicTagsAdapter$SectionHeaderViewHolder$$ViewBinder<T extends PostTopicTagsAdapter.SectionHeaderViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the view is missing, findRequiredView throws, and the field name in the description
    // appears in the error.
    view = finder.findRequiredView(source, R.id.section_header_label, "field 'headerLabel'");
    target.headerLabel = finder.castView(view, R.id.section_header_label, "field 'headerLabel'");
  }

  @Override public void unbind(T target) {
    target.headerLabel = null;
  }
}
