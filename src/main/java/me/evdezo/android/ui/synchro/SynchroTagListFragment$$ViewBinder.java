/*
 * Binds the tag list fragment's RecyclerView, empty-state text and progress view from its inflated
 * layout, failing if any id is missing. progressView stays a plain View, so it is assigned without
 * a cast. unbind clears all three fields.
 */
package me.evdezo.android.ui.synchro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class SynchroTagListFragment$$ViewBinder<T extends SynchroTagListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = view;
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.emptyText = null;
    target.progressView = null;
  }
}
