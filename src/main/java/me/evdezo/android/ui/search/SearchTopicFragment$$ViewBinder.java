/*
 * Fills the fragment's three view fields from its layout and clears them again. bind looks up each
 * view by id as required, casting it for list and emptyText, while progressBar is stored as a
 * plain View. unbind nulls all three so no views are kept after the fragment's view is gone.
 */
package me.evdezo.android.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class SearchTopicFragment$$ViewBinder<T extends SearchTopicFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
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
