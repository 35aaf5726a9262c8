/*
 * Binds the topic_image view of a thumbnail row to TopicThumbnailViewHolder.topicImageView when
 * the holder is built, and nulls that field on unbind.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;

public class TopicCircleLayoutAdapter$TopicThumbnailViewHolder$$ViewBinder<T extends TopicCircleLayoutAdapter.TopicThumbnailViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_image, "field 'topicImageView'");
    target.topicImageView = finder.castView(view, R.id.topic_image, "field 'topicImageView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the field releases the holder's reference to the image view.
    target.topicImageView = null;
  }
}
