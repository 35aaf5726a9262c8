/*
 * Binds the eight view fields of a posted-talk row holder by finding each id in the source view
 * and casting it to the field's type. unbind nulls the same eight fields, so the holder stops
 * referring to the row's views.
 */
package me.evdezo.android.ui.profile;

import android.view.View;

import butterknife.ButterKnife;

import me.evdezo.android.R;

public class PostedTalkAdapter$PostedTalkViewHolder$$ViewBinder<T extends PostedTalkAdapter.PostedTalkViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws if the id is absent from source. The quoted text names
    // the field only for that error message.
    view = finder.findRequiredView(source, R.id.posted_talk_container, "field 'postedTalkContainer'");
    // castView casts to the target field's declared type. For example, topic_icon must be a
    // SimpleDraweeView, and a view of another type fails here rather than later.
    target.postedTalkContainer = finder.castView(view, R.id.posted_talk_container, "field 'postedTalkContainer'");
    view = finder.findRequiredView(source, R.id.topic_icon, "field 'topicIcon'");
    target.topicIcon = finder.castView(view, R.id.topic_icon, "field 'topicIcon'");
    view = finder.findRequiredView(source, R.id.topic_name, "field 'topicName'");
    target.topicName = finder.castView(view, R.id.topic_name, "field 'topicName'");
    view = finder.findRequiredView(source, R.id.talk_attachment, "field 'talkAttachmentView'");
    target.talkAttachmentView = finder.castView(view, R.id.talk_attachment, "field 'talkAttachmentView'");
    view = finder.findRequiredView(source, R.id.posted_talk, "field 'postedTalkView'");
    target.postedTalkView = finder.castView(view, R.id.posted_talk, "field 'postedTalkView'");
    view = finder.findRequiredView(source, R.id.hearted_count, "field 'heartedCount'");
    target.heartedCount = finder.castView(view, R.id.hearted_count, "field 'heartedCount'");
    view = finder.findRequiredView(source, R.id.heart_icon, "field 'heartIcon'");
    target.heartIcon = finder.castView(view, R.id.heart_icon, "field 'heartIcon'");
    view = finder.findRequiredView(source, R.id.created_at, "field 'createdAt'");
    target.createdAt = finder.castView(view, R.id.created_at, "field 'createdAt'");
  }

  /**
   * unbind touches only the fields. The views keep any listeners the holder added to them.
   */
  @Override public void unbind(T target) {
    target.postedTalkContainer = null;
    target.topicIcon = null;
    target.topicName = null;
    target.talkAttachmentView = null;
    target.postedTalkView = null;
    target.heartedCount = null;
    target.heartIcon = null;
    target.createdAt = null;
  }
}
