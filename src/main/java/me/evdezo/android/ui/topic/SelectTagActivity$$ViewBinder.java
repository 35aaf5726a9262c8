/*
 * Connects the list field of a SelectTagActivity to the view with id list found in the given
 * source, failing if that view is absent, and sets the field back to null on unbind.
 */
package me.evdezo.android.ui.topic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import me.evdezo.android.R;

public class SelectTagActivity$$ViewBinder<T extends SelectTagActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
  }

  @Override public void unbind(T target) {
    target.list = null;
  }
}
