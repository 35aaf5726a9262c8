/*
 * Wires a SelectTagsAdapter.TagViewHolder to its row layout. bind looks up the tag view and the
 * two count text views by id through the finder, casts each one to its field's type and stores it
 * on the holder. unbind clears those same three fields.
 */
package me.evdezo.android.ui.setup;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.TagView;

public class SelectTagsAdapter$TagViewHolder$$ViewBinder<T extends SelectTagsAdapter.TagViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source view.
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
