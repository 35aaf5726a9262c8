/*
 * Connects UserMigrationActivity's annotated fields and its confirm handler to the layout through
 * ButterKnife. bind looks up seven required views by id in source, casts each to the field's
 * declared type and stores it on the target. unbind sets those same seven fields back to null.
 * bind must run after the layout has been set, because each lookup needs the view to exist.
 */
package me.evdezo.android.ui.setup;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class UserMigrationActivity$$ViewBinder<T extends UserMigrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the confirmButton field and the click listener that is attached
    // below.
    view = finder.findRequiredView(source, R.id.confirm_button, "field 'confirmButton' and method 'onConfirmButtonClicked'");
    target.confirmButton = finder.castView(view, R.id.confirm_button, "field 'confirmButton'");
    // The debouncing listener passes a tap to onConfirmButtonClicked, which decides whether to
    // look up the account or submit the migration.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmButtonClicked();
      }
    });
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
    target.migrationIdView = finder.castView((View) finder.findRequiredView(source, R.id.migration_id, "field 'migrationIdView'"), R.id.migration_id, "field 'migrationIdView'");
    target.migrationPassView = finder.castView((View) finder.findRequiredView(source, R.id.migration_pass, "field 'migrationPassView'"), R.id.migration_pass, "field 'migrationPassView'");
    target.userContainer = finder.castView((View) finder.findRequiredView(source, R.id.user_container, "field 'userContainer'"), R.id.user_container, "field 'userContainer'");
    target.nameView = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'nameView'"), R.id.name, "field 'nameView'");
    target.profileImageView = finder.castView((View) finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
  }

  /**
   * Only the fields are cleared here; the click listener is left on the view.
   */
  @Override public void unbind(T target) {
    target.confirmButton = null;
    target.progressBar = null;
    target.migrationIdView = null;
    target.migrationPassView = null;
    target.userContainer = null;
    target.nameView = null;
    target.profileImageView = null;
  }
}
