/*
 * Finds each required view of the activity layout by id and casts it into the matching activity
 * field. It also attaches debounced click listeners that call the overlay, expand and
 * composer-toggle handlers. unbind nulls every bound field, so the activity holds no destroyed
 * views after it is torn down.
 */
package me.evdezo.android.ui.wowow;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class WowowTopicActivity$$ViewBinder<T extends WowowTopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, so a layout without any of these views stops binding at that view.
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
    target.switcher = finder.castView(view, R.id.switcher, "field 'switcher'");
    view = finder.findRequiredView(source, R.id.reply_list, "field 'replyList'");
    target.replyList = finder.castView(view, R.id.reply_list, "field 'replyList'");
    view = finder.findRequiredView(source, R.id.post_talk, "field 'postTalkView'");
    target.postTalkView = finder.castView(view, R.id.post_talk, "field 'postTalkView'");
    // This view is both a field and a click target. The listener is attached to the view already
    // found rather than one looked up again, and the description names both the field and the
    // method for error messages.
    view = finder.findRequiredView(source, R.id.over_lay, "field 'overLayView' and method 'onOverLayClicked'");
    target.overLayView = finder.castView(view, R.id.over_lay, "field 'overLayView'");
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives while an earlier click
    // is still being dispatched, so a rapid double tap runs onOverLayClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onOverLayClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.new_comment_button, "field 'newCommentButton'");
    target.newCommentButton = finder.castView(view, R.id.new_comment_button, "field 'newCommentButton'");
    view = finder.findRequiredView(source, R.id.video_player, "field 'videoPlayerView'");
    target.videoPlayerView = finder.castView(view, R.id.video_player, "field 'videoPlayerView'");
    view = finder.findRequiredView(source, R.id.switch_full_view, "field 'switchFullView' and method 'onSwitchAllView'");
    target.switchFullView = finder.castView(view, R.id.switch_full_view, "field 'switchFullView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSwitchAllView();
      }
    });
    view = finder.findRequiredView(source, R.id.switch_post_talk, "field 'switchPostTalk' and method 'onSwitchPostTalkView'");
    target.switchPostTalk = finder.castView(view, R.id.switch_post_talk, "field 'switchPostTalk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSwitchPostTalkView();
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners set in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.list = null;
    target.swipeRefreshLayout = null;
    target.switcher = null;
    target.replyList = null;
    target.postTalkView = null;
    target.overLayView = null;
    target.newCommentButton = null;
    target.videoPlayerView = null;
    target.switchFullView = null;
    target.switchPostTalk = null;
  }
}
