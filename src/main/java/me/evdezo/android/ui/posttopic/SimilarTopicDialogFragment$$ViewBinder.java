/*
 * Binds SimilarTopicDialogFragment's RecyclerView into its list field, and attaches debounced
 * click listeners that call onForcePostClicked and onCancelClicked on the fragment. The force_post
 * and cancel views must exist in the layout even though no field holds them. unbind clears only
 * list.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class SimilarTopicDialogFragment$$ViewBinder<T extends SimilarTopicDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.force_post, "method 'onForcePostClicked'");
    // Each button gets its own debouncing listener, so a burst of taps triggers the fragment
    // method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForcePostClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
