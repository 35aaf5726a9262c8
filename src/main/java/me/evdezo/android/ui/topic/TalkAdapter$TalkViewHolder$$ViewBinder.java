/*
 * Fills all twenty view fields of a talk row holder from its layout and clears them again. bind
 * looks up each id with findRequiredView, so an absent view stops binding with an error naming the
 * field. Fields typed as plain View take the found view directly, while typed fields pass through
 * castView, which fails on a type mismatch. unbind nulls the same twenty fields so the holder
 * stops referencing the views.
 */
package me.evdezo.android.ui.topic;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;
import me.evdezo.android.ui.view.TalkHeartView;

public class TalkAdapter$TalkViewHolder$$ViewBinder<T extends TalkAdapter.TalkViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each step repeats the same pair, find then assign, reusing the single local view; no step
   * depends on another, so the order carries no meaning.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.talk_container, "field 'talkContainer'");
    target.talkContainer = finder.castView(view, R.id.talk_container, "field 'talkContainer'");
    view = finder.findRequiredView(source, R.id.talk_separator, "field 'talkSeparator'");
    // talkSeparator, userContainer, auraAnimationView and menuView are declared as plain View, so
    // no cast is needed for them.
    target.talkSeparator = view;
    view = finder.findRequiredView(source, R.id.drop_shadow, "field 'dropShadow'");
    target.dropShadow = finder.castView(view, R.id.drop_shadow, "field 'dropShadow'");
    // The field userContainer is bound to topic_description_container; TalkAdapter attaches its
    // author-tap listener to this view, so changing the id moves that tap target.
    view = finder.findRequiredView(source, R.id.topic_description_container, "field 'userContainer'");
    target.userContainer = view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.aura_animation, "field 'auraAnimationView'");
    target.auraAnimationView = view;
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.talk_image_container, "field 'talkImageContainer'");
    target.talkImageContainer = finder.castView(view, R.id.talk_image_container, "field 'talkImageContainer'");
    view = finder.findRequiredView(source, R.id.talk_image, "field 'talkImageView'");
    target.talkImageView = finder.castView(view, R.id.talk_image, "field 'talkImageView'");
    view = finder.findRequiredView(source, R.id.talk_image_title, "field 'talkImageTitle'");
    target.talkImageTitle = finder.castView(view, R.id.talk_image_title, "field 'talkImageTitle'");
    view = finder.findRequiredView(source, R.id.talk_image_play, "field 'talkImagePlay'");
    target.talkImagePlay = finder.castView(view, R.id.talk_image_play, "field 'talkImagePlay'");
    view = finder.findRequiredView(source, R.id.image_source_title, "field 'talkImageSourceTitle'");
    target.talkImageSourceTitle = finder.castView(view, R.id.image_source_title, "field 'talkImageSourceTitle'");
    view = finder.findRequiredView(source, R.id.talk_image_source_description, "field 'talkImageSourceDescription'");
    target.talkImageSourceDescription = finder.castView(view, R.id.talk_image_source_description, "field 'talkImageSourceDescription'");
    view = finder.findRequiredView(source, R.id.text, "field 'textView'");
    target.textView = finder.castView(view, R.id.text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.created_at, "field 'createdAt'");
    target.createdAt = finder.castView(view, R.id.created_at, "field 'createdAt'");
    view = finder.findRequiredView(source, R.id.menu, "field 'menuView'");
    target.menuView = view;
    // The layout must supply a TalkHeartView here, since castView converts to the field's declared
    // type and TalkAdapter calls its love-state methods.
    view = finder.findRequiredView(source, R.id.heart_view, "field 'heartView'");
    target.heartView = finder.castView(view, R.id.heart_view, "field 'heartView'");
    view = finder.findRequiredView(source, R.id.reply_button, "field 'replyButton'");
    target.replyButton = finder.castView(view, R.id.reply_button, "field 'replyButton'");
    // The banned views are bound for every row, since bind covers the whole layout regardless of
    // which part the adapter later shows.
    view = finder.findRequiredView(source, R.id.banned_container, "field 'bannedContainer'");
    target.bannedContainer = finder.castView(view, R.id.banned_container, "field 'bannedContainer'");
    view = finder.findRequiredView(source, R.id.banned_talk, "field 'bannedTalkView'");
    target.bannedTalkView = finder.castView(view, R.id.banned_talk, "field 'bannedTalkView'");
  }

  /**
   * After this runs every view field is null, so nothing may touch the holder's views until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.talkContainer = null;
    target.talkSeparator = null;
    target.dropShadow = null;
    target.userContainer = null;
    target.profileImageView = null;
    target.auraAnimationView = null;
    target.nameView = null;
    target.talkImageContainer = null;
    target.talkImageView = null;
    target.talkImageTitle = null;
    target.talkImagePlay = null;
    target.talkImageSourceTitle = null;
    target.talkImageSourceDescription = null;
    target.textView = null;
    target.createdAt = null;
    target.menuView = null;
    target.heartView = null;
    target.replyButton = null;
    target.bannedContainer = null;
    target.bannedTalkView = null;
  }
}
