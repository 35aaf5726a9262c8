/*
 * Fills the three view fields of a tag row holder from its item view and clears them again. bind
 * finds each required view by id and casts it to the field's type, a SynchroTagView for tagView
 * and TextViews for both counts. unbind nulls all three so the holder keeps no views.
 */
package me.evdezo.android.ui.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.SynchroTagView;

public class TagAdapter$TagViewHolder$$ViewBinder<T extends me.evdezo.android.ui.search.TagAdapter.TagViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
