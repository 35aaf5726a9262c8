/*
 * Wires the topic header's views. Each id is looked up as a required view and cast into its field,
 * with two exceptions: talks_empty is kept as a plain View, and image_container is looked up only
 * to attach a listener. The heart, the count container and the image container each get a
 * debouncing click listener that calls onHeartClicked, onFollowedCountClicked or
 * onTopicImageClicked on the target. TopicHeaderView's constructor calls bind right after
 * inflating its layout, so every field is set before any header method reads it; unbind nulls the
 * twelve fields again.
 */
package me.evdezo.android.ui.topic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class TopicActivity$TopicHeaderView$$ViewBinder<T extends TopicActivity.TopicHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_image, "field 'topicImageView'");
    target.topicImageView = finder.castView(view, R.id.topic_image, "field 'topicImageView'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    // The found view does double duty: it is cast into heartView and then given the listener that
    // forwards taps to onHeartClicked.
    view = finder.findRequiredView(source, R.id.heart, "field 'heartView' and method 'onHeartClicked'");
    target.heartView = finder.castView(view, R.id.heart, "field 'heartView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onHeartClicked();
        }
      });
    // The count container works the same way; its taps go to onFollowedCountClicked, which opens
    // the users list only when the followed count is above zero.
    view = finder.findRequiredView(source, R.id.love_container, "field 'loveContainerView' and method 'onFollowedCountClicked'");
    target.loveContainerView = finder.castView(view, R.id.love_container, "field 'loveContainerView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFollowedCountClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.image_source_title, "field 'topicImageTitleView'");
    target.topicImageTitleView = finder.castView(view, R.id.image_source_title, "field 'topicImageTitleView'");
    view = finder.findRequiredView(source, R.id.topic_image_source_description, "field 'topicImageDescriptionView'");
    target.topicImageDescriptionView = finder.castView(view, R.id.topic_image_source_description, "field 'topicImageDescriptionView'");
    view = finder.findRequiredView(source, R.id.tag_container, "field 'tagContainer'");
    target.tagContainer = finder.castView(view, R.id.tag_container, "field 'tagContainer'");
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = finder.castView(view, R.id.category, "field 'category'");
    view = finder.findRequiredView(source, R.id.description_container, "field 'descriptionContainer'");
    target.descriptionContainer = finder.castView(view, R.id.description_container, "field 'descriptionContainer'");
    view = finder.findRequiredView(source, R.id.topic_description, "field 'topicDescriptionView'");
    target.topicDescriptionView = finder.castView(view, R.id.topic_description, "field 'topicDescriptionView'");
    view = finder.findRequiredView(source, R.id.banner_container, "field 'bannerContainer'");
    target.bannerContainer = finder.castView(view, R.id.banner_container, "field 'bannerContainer'");
    // talksEmptyView is declared as View, so the found view is stored directly without castView.
    view = finder.findRequiredView(source, R.id.talks_empty, "field 'talksEmptyView'");
    target.talksEmptyView = view;
    // No field keeps image_container, so unbind has nothing to clear for it; its listener is the
    // only link back to the target.
    view = finder.findRequiredView(source, R.id.image_container, "method 'onTopicImageClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onTopicImageClicked();
        }
      });
  }

  /**
   * Only the fields are cleared; the three click listeners stay on their views and still reference
   * the target.
   */
  @Override public void unbind(T target) {
    target.topicImageView = null;
    target.titleView = null;
    target.heartView = null;
    target.loveContainerView = null;
    target.topicImageTitleView = null;
    target.topicImageDescriptionView = null;
    target.tagContainer = null;
    target.category = null;
    target.descriptionContainer = null;
    target.topicDescriptionView = null;
    target.bannerContainer = null;
    target.talksEmptyView = null;
  }
}
