/*
 * Binds the migration screen's flipper, its two input fields, its three confirmation text views
 * and its confirm button to the activity's fields, and routes clicks on that button to
 * onPostMigrationButtonClicked. Every view is required, so a layout lacking any of these ids fails
 * at bind time with the quoted description. Unbind sets the seven fields to null but leaves the
 * click listener on the button.
 */
package me.evdezo.android.ui.settings;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class UserMigrationPrepareActivity$$ViewBinder<T extends UserMigrationPrepareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.migration_flip, "field 'migrationFlipper'");
    target.migrationFlipper = finder.castView(view, R.id.migration_flip, "field 'migrationFlipper'");
    view = finder.findRequiredView(source, R.id.migration_id, "field 'migrationId'");
    target.migrationId = finder.castView(view, R.id.migration_id, "field 'migrationId'");
    view = finder.findRequiredView(source, R.id.migration_pass, "field 'migrationPass'");
    target.migrationPass = finder.castView(view, R.id.migration_pass, "field 'migrationPass'");
    view = finder.findRequiredView(source, R.id.confirm_id, "field 'confirmId'");
    target.confirmId = finder.castView(view, R.id.confirm_id, "field 'confirmId'");
    view = finder.findRequiredView(source, R.id.confirm_password, "field 'confirmPassword'");
    target.confirmPassword = finder.castView(view, R.id.confirm_password, "field 'confirmPassword'");
    view = finder.findRequiredView(source, R.id.expire_at, "field 'expireAd'");
    target.expireAd = finder.castView(view, R.id.expire_at, "field 'expireAd'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.confirm_migration_key, "field 'confirmMigrationKey' and method 'onPostMigrationButtonClicked'");
    target.confirmMigrationKey = finder.castView(view, R.id.confirm_migration_key, "field 'confirmMigrationKey'");
    // The listener captures the final target, so clicks reach the activity instance passed to
    // bind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPostMigrationButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.migrationFlipper = null;
    target.migrationId = null;
    target.migrationPass = null;
    target.confirmId = null;
    target.confirmPassword = null;
    target.expireAd = null;
    target.confirmMigrationKey = null;
  }
}
