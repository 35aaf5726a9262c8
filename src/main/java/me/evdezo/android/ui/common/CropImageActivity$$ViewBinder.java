/*
 * Assigns CropImageActivity's five view fields from the views with matching ids in its layout, and
 * sets them back to null on unbind. findRequiredView fails with an error naming the field when a
 * view is missing, and castView casts each found view to the field's declared type.
 */
package me.evdezo.android.ui.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class CropImageActivity$$ViewBinder<T extends me.evdezo.android.ui.common.CropImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // source is the object views are looked up in; with ButterKnife.bind(this) in the activity it
    // is the activity itself.
    target.imageView = finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'imageView'"), R.id.image, "field 'imageView'");
    target.imageSourceTitleView = finder.castView((View) finder.findRequiredView(source, R.id.image_source_title, "field 'imageSourceTitleView'"), R.id.image_source_title, "field 'imageSourceTitleView'");
    target.imageSourceUrlView = finder.castView((View) finder.findRequiredView(source, R.id.image_source_url, "field 'imageSourceUrlView'"), R.id.image_source_url, "field 'imageSourceUrlView'");
    target.copyRightTextView = finder.castView((View) finder.findRequiredView(source, R.id.copyright_text, "field 'copyRightTextView'"), R.id.copyright_text, "field 'copyRightTextView'");
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the target must not use these fields, because they are null.
    target.imageView = null;
    target.imageSourceTitleView = null;
    target.imageSourceUrlView = null;
    target.copyRightTextView = null;
    target.progressBar = null;
  }
}
