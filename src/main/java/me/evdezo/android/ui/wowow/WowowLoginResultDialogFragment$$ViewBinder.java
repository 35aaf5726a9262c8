/*
 * Connects the login-result dialog layout to its fragment. bind fills the logo and message fields
 * from required views and gives the OK button a debounced click listener that calls onOkClick with
 * the clicked view. unbind clears the two fields.
 */
package me.evdezo.android.ui.wowow;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class WowowLoginResultDialogFragment$$ViewBinder<T extends WowowLoginResultDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.evdezo_logo, "field 'evdezoLogo'");
    target.evdezoLogo = finder.castView(view, R.id.evdezo_logo, "field 'evdezoLogo'");
    view = finder.findRequiredView(source, R.id.result_message, "field 'editTitleView'");
    target.editTitleView = finder.castView(view, R.id.result_message, "field 'editTitleView'");
    // The OK button is not kept in a field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ok_button, "method 'onOkClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onOkClick(v);
      }
    });
  }

  @Override public void unbind(T target) {
    target.evdezoLogo = null;
    target.editTitleView = null;
  }
}
