/*
 * Connects a DarkPostTalkView to the views inflated inside it. bind looks up each id in source,
 * casts the view to the type of the matching field and assigns it. For five ids it also attaches a
 * debounced click listener that calls the target's handler. Lookups throw when an id is missing or
 * a view has the wrong type, and the message names the field or method. unbind undoes the field
 * assignments so the target no longer holds its views.
 */
package me.evdezo.android.ui.wowow;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class DarkPostTalkView$$ViewBinder<T extends DarkPostTalkView> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous click listeners below capture it and call its handlers
   * later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for ids that need both a field and a click listener, so the
    // listener goes on the same view that was cast into the field. The description string appears
    // only in the exception message.
    view = finder.findRequiredView(source, R.id.edit_talk, "field 'editTalkView' and method 'onEditTalkTapped'");
    target.editTalkView = finder.castView(view, R.id.edit_talk, "field 'editTalkView'");
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so a
    // quick double tap calls onEditTalkTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onEditTalkTapped();
      }
    });
    // Ids with no handler are found and cast in a single expression, and nothing else is done with
    // the view.
    target.postTalkButtonContainerView = finder.castView(finder.findRequiredView(source, R.id.post_talk_button_container, "field 'postTalkButtonContainerView'"), R.id.post_talk_button_container, "field 'postTalkButtonContainerView'");
    target.topicCandidateView = finder.castView(finder.findRequiredView(source, R.id.topic_candidate, "field 'topicCandidateView'"), R.id.topic_candidate, "field 'topicCandidateView'");
    target.talkTextCountView = finder.castView(finder.findRequiredView(source, R.id.talk_text_count, "field 'talkTextCountView'"), R.id.talk_text_count, "field 'talkTextCountView'");
    // The post button's field is assigned before its listener is set, and bind returns before any
    // click can fire, so onPostTalkClicked finds talkPostButton already set.
    view = finder.findRequiredView(source, R.id.talk_post_button, "field 'talkPostButton' and method 'onPostTalkClicked'");
    target.talkPostButton = finder.castView(view, R.id.talk_post_button, "field 'talkPostButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onPostTalkClicked();
      }
    });
    // There is no cast here because the field is declared as a plain View.
    target.talkAttachmentContainer = finder.findRequiredView(source, R.id.talk_attachment_container, "field 'talkAttachmentContainer'");
    target.talkImageView = finder.castView(finder.findRequiredView(source, R.id.talk_image, "field 'talkImageView'"), R.id.talk_image, "field 'talkImageView'");
    target.talkImageTitle = finder.castView(finder.findRequiredView(source, R.id.talk_image_title, "field 'talkImageTitle'"), R.id.talk_image_title, "field 'talkImageTitle'");
    target.talkVideoPlay = finder.castView(finder.findRequiredView(source, R.id.talk_video_play, "field 'talkVideoPlay'"), R.id.talk_video_play, "field 'talkVideoPlay'");
    target.imageDescription = finder.castView(finder.findRequiredView(source, R.id.image_description, "field 'imageDescription'"), R.id.image_description, "field 'imageDescription'");
    target.imageSourceTitleView = finder.castView(finder.findRequiredView(source, R.id.image_source_title, "field 'imageSourceTitleView'"), R.id.image_source_title, "field 'imageSourceTitleView'");
    target.imageSourceUrlView = finder.castView(finder.findRequiredView(source, R.id.image_source_url, "field 'imageSourceUrlView'"), R.id.image_source_url, "field 'imageSourceUrlView'");
    target.talkAttachImageView = finder.castView(finder.findRequiredView(source, R.id.talk_attach_image_button, "field 'talkAttachImageView'"), R.id.talk_attach_image_button, "field 'talkAttachImageView'");
    target.postTalkProgressView = finder.castView(finder.findRequiredView(source, R.id.post_talk_progress, "field 'postTalkProgressView'"), R.id.post_talk_progress, "field 'postTalkProgressView'");
    // The remove button is bound both as a field and as the trigger for onRemoveImageButtonClick,
    // which only notifies the target's listener.
    view = finder.findRequiredView(source, R.id.remove_talk_attachment, "field 'removeButton' and method 'onRemoveImageButtonClick'");
    target.removeButton = finder.castView(view, R.id.remove_talk_attachment, "field 'removeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRemoveImageButtonClick();
      }
    });
    target.attachedVideoTimeContainer = finder.castView(finder.findRequiredView(source, R.id.attached_video_time_container, "field 'attachedVideoTimeContainer'"), R.id.attached_video_time_container, "field 'attachedVideoTimeContainer'");
    target.videoTime = finder.castView(finder.findRequiredView(source, R.id.attached_video_time, "field 'videoTime'"), R.id.attached_video_time, "field 'videoTime'");
    target.videoTimeSeekBar = finder.castView(finder.findRequiredView(source, R.id.video_time_seek_bar, "field 'videoTimeSeekBar'"), R.id.video_time_seek_bar, "field 'videoTimeSeekBar'");
    // The video and topic buttons have no fields. They are looked up only to attach their
    // listeners, but they still must exist in the layout or bind throws.
    view = finder.findRequiredView(source, R.id.talk_attach_video_button, "method 'onSearchVideoClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSearchVideoClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.talk_attach_topic_button, "method 'onAttachTopicButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAttachTopicButtonClicked();
      }
    });
  }

  /**
   * Nulls each of the eighteen fields that bind assigned, in the same order. After this, target
   * code that reaches its views has to cope with null, as updatePostButtonState does for the post
   * button.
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
    target.removeButton = null;
    target.attachedVideoTimeContainer = null;
    target.videoTime = null;
    target.videoTimeSeekBar = null;
  }
}
