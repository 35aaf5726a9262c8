/*
 * Connects WelcomeActivity's fields and click handlers to its layout through ButterKnife. bind
 * looks up each required view by id in source, stores the progress bar and both buttons on the
 * target, and attaches debouncing click listeners. unbind clears the three fields.
 */
package me.evdezo.android.ui.setup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.start_button, "field 'startButton' and method 'onStartButtonClick'");
    target.startButton = finder.castView(view, R.id.start_button, "field 'startButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartButtonClick(p0);
      }
    });
    // The start and migration buttons both pass the tapped view to onStartButtonClick, which tells
    // them apart by id.
    view = finder.findRequiredView(source, R.id.migration_button, "field 'migrationButton' and method 'onStartButtonClick'");
    target.migrationButton = finder.castView(view, R.id.migration_button, "field 'migrationButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartButtonClick(p0);
      }
    });
    // The terms and privacy labels get listeners only, with no field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.terms, "method 'onTermsLabelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTermsLabelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.privacy, "method 'onPrivacyLabelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPrivacyLabelClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.startButton = null;
    target.migrationButton = null;
  }
}
