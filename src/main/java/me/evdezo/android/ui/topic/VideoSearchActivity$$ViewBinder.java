/*
 * Connects VideoSearchActivity's list and toolbar fields to their views by id in bind, and clears
 * them in unbind.
 */
package me.evdezo.android.ui.topic;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class VideoSearchActivity$$ViewBinder<T extends VideoSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument names the field in the error raised when the required view is missing from
    // the layout.
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Nulls the view references so the target no longer holds on to the views.
   */
  @Override public void unbind(T target) {
    target.list = null;
    target.toolbar = null;
  }
}
