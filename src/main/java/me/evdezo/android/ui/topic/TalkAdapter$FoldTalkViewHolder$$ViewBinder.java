/*
 * Ties the fold row holder to its layout: bind finds the fold_text view under source and stores
 * it, cast to a TextView, in foldTextView, and unbind clears that field again.
 */
package me.evdezo.android.ui.topic;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class TalkAdapter$FoldTalkViewHolder$$ViewBinder<T extends TalkAdapter.FoldTalkViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fold_text, "field 'foldTextView'");
    target.foldTextView = finder.castView(view, R.id.fold_text, "field 'foldTextView'");
  }

  @Override public void unbind(T target) {
    target.foldTextView = null;
  }
}
