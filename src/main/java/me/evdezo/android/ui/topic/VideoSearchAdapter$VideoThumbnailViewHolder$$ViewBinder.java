/*
 * Connects a video row holder's title, thumbnail and play button fields to their views by id, and
 * clears them in unbind.
 */
package me.evdezo.android.ui.topic;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;

public class VideoSearchAdapter$VideoThumbnailViewHolder$$ViewBinder<T extends VideoSearchAdapter.VideoThumbnailViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument names the field in the error raised when the required view is missing from
    // the row layout.
    view = finder.findRequiredView(source, R.id.video_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.video_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.video_thumbnail, "field 'thumbnailImage'");
    target.thumbnailImage = finder.castView(view, R.id.video_thumbnail, "field 'thumbnailImage'");
    view = finder.findRequiredView(source, R.id.video_play, "field 'playVideoButton'");
    target.playVideoButton = finder.castView(view, R.id.video_play, "field 'playVideoButton'");
  }

  /**
   * Drops the view references held by the holder.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
    target.thumbnailImage = null;
    target.playVideoButton = null;
  }
}
