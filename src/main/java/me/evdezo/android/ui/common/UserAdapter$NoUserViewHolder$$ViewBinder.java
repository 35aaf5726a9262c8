/*
 * Finds the R.id.text view in the source, fails if the view is missing, and stores it in the
 * holder's textView field. Unbinding clears that field again.
 */
package me.evdezo.android.ui.common;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class UserAdapter$NoUserViewHolder$$ViewBinder<T extends UserAdapter.NoUserViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
  }

  @Override
  public void unbind(T target) {
    target.textView = null;
  }
}
