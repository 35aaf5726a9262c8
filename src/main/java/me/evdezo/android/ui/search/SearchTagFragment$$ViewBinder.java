/*
 * Connects SearchTagFragment's list, empty-text and progress fields to the views with those ids
 * inside the given source, and fails if any is missing. The progress view is assigned as a plain
 * View without a cast. unbind clears all three fields once the fragment's view is gone.
 */
package me.evdezo.android.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class SearchTagFragment$$ViewBinder<T extends me.evdezo.android.ui.search.SearchTagFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = view;
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.emptyText = null;
    target.progressBar = null;
  }
}
