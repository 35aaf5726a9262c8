/*
 * Connects EditNicknameActivity to its layout. It stores the submit button and the four name views
 * in the activity's fields, and sends clicks on the submit and random buttons to the matching
 * activity methods. bind runs once the layout is set, and unbind clears only the stored fields.
 */
package me.evdezo.android.ui.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class EditNicknameActivity$$ViewBinder<T extends me.evdezo.android.ui.profile.EditNicknameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit_button, "field 'submitButton' and method 'onSubmitButtonClicked'");
    target.submitButton = finder.castView(view, R.id.submit_button, "field 'submitButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmitButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.random_button, "method 'onRandomButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRandomButtonClicked();
      }
    });
    // The list order, name1 to name4, is the character position that updateNameViews writes into,
    // so index 0 shows the first character.
    target.nameViews = ButterKnife.Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.name1, "field 'nameViews'"), 
        finder.<TextView>findRequiredView(source, R.id.name2, "field 'nameViews'"), 
        finder.<TextView>findRequiredView(source, R.id.name3, "field 'nameViews'"), 
        finder.<TextView>findRequiredView(source, R.id.name4, "field 'nameViews'"));
  }

  /**
   * The click listeners set in bind stay on their views; only the two field references are
   * dropped.
   */
  @Override public void unbind(T target) {
    target.submitButton = null;
    target.nameViews = null;
  }
}
