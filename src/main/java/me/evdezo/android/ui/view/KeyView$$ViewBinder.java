/*
 * Connects a KeyView to its inflated children: bind finds the views with ids key_text and
 * key_image in source as required views, casts them and stores them in keyText and keyImage;
 * unbind clears both fields to null.
 */
package me.evdezo.android.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class KeyView$$ViewBinder<T extends KeyView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.key_text, "field 'keyText'");
    target.keyText = finder.castView(view, R.id.key_text, "field 'keyText'");
    view = finder.findRequiredView(source, R.id.key_image, "field 'keyImage'");
    target.keyImage = finder.castView(view, R.id.key_image, "field 'keyImage'");
  }

  @Override public void unbind(T target) {
    target.keyText = null;
    target.keyImage = null;
  }
}
