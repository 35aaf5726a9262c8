/*
 * Wires the title dialog's views to the fragment: bind looks up the title field, suffix spinner,
 * next and cancel views by id in the given source and assigns the first three to the fragment's
 * fields. It also routes clicks on next and cancel to the fragment's handlers through debouncing
 * listeners. unbind nulls the three stored fields again.
 */
package me.evdezo.android.ui.home;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.TopicTitleEditText;

public class PostTopicTitleDialogFragment$$ViewBinder<T extends PostTopicTitleDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_title, "field 'editTitleView'");
    target.editTitleView = finder.castView(view, R.id.edit_title, "field 'editTitleView'");
    view = finder.findRequiredView(source, R.id.suffix, "field 'suffixSpinner'");
    target.suffixSpinner = finder.castView(view, R.id.suffix, "field 'suffixSpinner'");
    // The next view fills a field and also gets a click handler, so its lookup description names
    // both.
    view = finder.findRequiredView(source, R.id.next, "field 'nextView' and method 'onNextClicked'");
    target.nextView = finder.castView(view, R.id.next, "field 'nextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNextClicked();
      }
    });
    // The cancel view is only given a listener and never stored, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.editTitleView = null;
    target.suffixSpinner = null;
    target.nextView = null;
  }
}
