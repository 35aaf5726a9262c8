/*
 * Binds the image view of one grid row into its ViewHolder when the holder's constructor calls
 * ButterKnife.bind with the row view. A missing or wrongly typed image view fails the bind.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class SelectProfileImageActivity$ProfileImageAdapter$ViewHolder$$ViewBinder<T extends me.evdezo.android.ui.profile.SelectProfileImageActivity.ProfileImageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
