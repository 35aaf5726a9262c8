/*
 * Binds the three views of a full tag row in TagViewHolder: the tag view, the followed count text
 * and the topics count text. Each is looked up as a required view by id, cast to the field's type
 * and stored. unbind nulls all three so the holder keeps no view references.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class PostTopicTagsAdapter$TagViewHolder$$ViewBinder<T extends PostTopicTagsAdapter.TagViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The id tag is shared with TagTitleViewHolder's layout; the two binders differ only in the
    // count views that follow.
    view = finder.findRequiredView(source, R.id.tag, "field 'tagView'");
    target.tagView = finder.castView(view, R.id.tag, "field 'tagView'");
    view = finder.findRequiredView(source, R.id.followed_count, "field 'followedCount'");
    target.followedCount = finder.castView(view, R.id.followed_count, "field 'followedCount'");
    view = finder.findRequiredView(source, R.id.topics_count, "field 'topicsCountView'");
    target.topicsCountView = finder.castView(view, R.id.topics_count, "field 'topicsCountView'");
  }

  @Override public void unbind(T target) {
    target.tagView = null;
    target.followedCount = null;
    target.topicsCountView = null;
  }
}
