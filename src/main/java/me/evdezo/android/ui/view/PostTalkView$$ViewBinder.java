/*
 * Connects PostTalkView to its inflated layout. bind looks up each required child by resource id,
 * casts it into the matching package-visible field on the target, and installs debounced click
 * listeners that call the target's handler methods. unbind clears those fields again. bind must
 * run after the layout is inflated into the target, because every lookup is required.
 */
package me.evdezo.android.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class PostTalkView$$ViewBinder<T extends PostTalkView> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root that is searched. Each findRequiredView call throws an exception naming the
   * field or method from its description string when the id is absent, so a layout missing any of
   * these ids cannot be bound.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_talk, "field 'editTalkView' and method 'onEditTalkTapped'");
    target.editTalkView = finder.castView(view, R.id.edit_talk, "field 'editTalkView'");
    // DebouncingOnClickListener drops further clicks that arrive before the current one has been
    // dispatched, so a rapid double tap calls onEditTalkTapped once. The listener captures target,
    // which is why the parameter is final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditTalkTapped();
      }
    });
    view = finder.findRequiredView(source, R.id.post_talk_button_container, "field 'postTalkButtonContainerView'");
    target.postTalkButtonContainerView = finder.castView(view, R.id.post_talk_button_container, "field 'postTalkButtonContainerView'");
    view = finder.findRequiredView(source, R.id.topic_candidate, "field 'topicCandidateView'");
    target.topicCandidateView = finder.castView(view, R.id.topic_candidate, "field 'topicCandidateView'");
    view = finder.findRequiredView(source, R.id.talk_text_count, "field 'talkTextCountView'");
    target.talkTextCountView = finder.castView(view, R.id.talk_text_count, "field 'talkTextCountView'");
    view = finder.findRequiredView(source, R.id.talk_post_button, "field 'talkPostButton' and method 'onPostTalkClicked'");
    target.talkPostButton = finder.castView(view, R.id.talk_post_button, "field 'talkPostButton'");
    // The post button gets the same debouncing, so repeated taps arriving before the first click
    // is dispatched do not call onPostTalkClicked again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPostTalkClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.talk_attachment_container, "field 'talkAttachmentContainer'");
    // The attachment container is declared as a plain View, so no cast is needed and the found
    // view is assigned directly.
    target.talkAttachmentContainer = view;
    view = finder.findRequiredView(source, R.id.talk_image, "field 'talkImageView'");
    target.talkImageView = finder.castView(view, R.id.talk_image, "field 'talkImageView'");
    view = finder.findRequiredView(source, R.id.talk_image_title, "field 'talkImageTitle'");
    target.talkImageTitle = finder.castView(view, R.id.talk_image_title, "field 'talkImageTitle'");
    view = finder.findRequiredView(source, R.id.talk_video_play, "field 'talkVideoPlay'");
    target.talkVideoPlay = finder.castView(view, R.id.talk_video_play, "field 'talkVideoPlay'");
    view = finder.findRequiredView(source, R.id.image_description, "field 'imageDescription'");
    target.imageDescription = finder.castView(view, R.id.image_description, "field 'imageDescription'");
    view = finder.findRequiredView(source, R.id.image_source_title, "field 'imageSourceTitleView'");
    target.imageSourceTitleView = finder.castView(view, R.id.image_source_title, "field 'imageSourceTitleView'");
    view = finder.findRequiredView(source, R.id.image_source_url, "field 'imageSourceUrlView'");
    target.imageSourceUrlView = finder.castView(view, R.id.image_source_url, "field 'imageSourceUrlView'");
    view = finder.findRequiredView(source, R.id.talk_attach_image_button, "field 'talkAttachImageView'");
    target.talkAttachImageView = finder.castView(view, R.id.talk_attach_image_button, "field 'talkAttachImageView'");
    view = finder.findRequiredView(source, R.id.post_talk_progress, "field 'postTalkProgressView'");
    target.postTalkProgressView = finder.castView(view, R.id.post_talk_progress, "field 'postTalkProgressView'");
    // The last three ids back only click handlers and have no field, so they get a listener but no
    // assignment, and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.remove_talk_attachment, "method 'onRemoveImageButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveImageButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.talk_attach_video_button, "method 'onSearchVideoClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchVideoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.talk_attach_topic_button, "method 'onAttachTopicButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachTopicButtonClicked();
      }
    });
  }

  /**
   * Only the fourteen bound fields are set to null; the listeners installed in bind remain
   * attached to their views.
   */
  @Override public void unbind(T target) {
    target.editTalkView = null;
    target.postTalkButtonContainerView = null;
    target.topicCandidateView = null;
    target.talkTextCountView = null;
    target.talkPostButton = null;
    target.talkAttachmentContainer = null;
    target.talkImageView = null;
    target.talkImageTitle = null;
    target.talkVideoPlay = null;
    target.imageDescription = null;
    target.imageSourceTitleView = null;
    target.imageSourceUrlView = null;
    target.talkAttachImageView = null;
    target.postTalkProgressView = null;
  }
}
