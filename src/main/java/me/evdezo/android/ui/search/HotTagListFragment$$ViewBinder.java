/*
 * Connects HotTagListFragment's two view fields to views inside the given source. bind looks up
 * the list and the empty-text view by id, requires each one to exist, and casts it to its field
 * type. unbind clears both fields so the fragment keeps no reference to views that are gone.
 */
package me.evdezo.android.ui.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class HotTagListFragment$$ViewBinder<T extends me.evdezo.android.ui.search.HotTagListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_text, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.list = null;
    target.emptyView = null;
  }
}
