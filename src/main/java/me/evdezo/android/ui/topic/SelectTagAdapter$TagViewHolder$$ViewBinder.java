/*
 * Finds the required view with id tag in the holder's source, casts it into the holder's tagView
 * field when binding, and sets that field back to null on unbind.
 */
package me.evdezo.android.ui.topic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import me.evdezo.android.R;

public class SelectTagAdapter$TagViewHolder$$ViewBinder<T extends SelectTagAdapter.TagViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tag, "field 'tagView'");
    target.tagView = finder.castView(view, R.id.tag, "field 'tagView'");
  }

  @Override public void unbind(T target) {
    target.tagView = null;
  }
}
