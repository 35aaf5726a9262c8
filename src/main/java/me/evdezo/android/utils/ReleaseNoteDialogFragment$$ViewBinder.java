/*
 * Connects ReleaseNoteDialogFragment to its inflated layout. bind() looks up the title, image and
 * description views by id, stores them in the fragment's fields, and wires the OK button to
 * onClickOkButton() through a debouncing listener. unbind() clears only the three view fields and
 * leaves the click listener on the view.
 */
package me.evdezo.android.utils;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class ReleaseNoteDialogFragment$$ViewBinder<T extends ReleaseNoteDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView() fails when the id is absent from the layout, and the string names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.ok_button, "method 'onClickOkButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOkButton();
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleView = null;
    target.imageView = null;
    target.descriptionView = null;
  }
}
