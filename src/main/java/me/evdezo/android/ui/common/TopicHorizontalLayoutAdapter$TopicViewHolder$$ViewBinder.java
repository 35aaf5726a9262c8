/*
 * Wires the topic carousel holder's four view fields to the views in its item layout, and clears
 * them again; bind fails if any of the four ids is absent from the source, and unbind sets every
 * field back to null.
 */
package me.evdezo.android.ui.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;

public class TopicHorizontalLayoutAdapter$TopicViewHolder$$ViewBinder<T extends TopicHorizontalLayoutAdapter.TopicViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.titleView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.title, "field 'titleView'"), R.id.title, "field 'titleView'");
    target.imageContainer = (View) finder.findRequiredView(source, R.id.image_container, "field 'imageContainer'");
    target.unreadLabelView = finder.<ImageView>castView((View) finder.findRequiredView(source, R.id.unread_label, "field 'unreadLabelView'"), R.id.unread_label, "field 'unreadLabelView'");
    target.imageView = finder.<SimpleDraweeView>castView((View) finder.findRequiredView(source, R.id.image, "field 'imageView'"), R.id.image, "field 'imageView'");
  }

  @Override
  public void unbind(T target) {
    target.titleView = null;
    target.imageContainer = null;
    target.unreadLabelView = null;
    target.imageView = null;
  }
}
