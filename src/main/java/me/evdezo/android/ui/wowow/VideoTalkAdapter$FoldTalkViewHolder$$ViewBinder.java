/*
 * Links a fold row's text view to its holder: bind finds the required fold_text view in the source
 * and casts it into foldTextView, and unbind clears that field.
 */
package me.evdezo.android.ui.wowow;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class VideoTalkAdapter$FoldTalkViewHolder$$ViewBinder<T extends VideoTalkAdapter.FoldTalkViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fold_text, "field 'foldTextView'");
    target.foldTextView = finder.castView(view, R.id.fold_text, "field 'foldTextView'");
  }

  @Override public void unbind(T target) {
    target.foldTextView = null;
  }
}
