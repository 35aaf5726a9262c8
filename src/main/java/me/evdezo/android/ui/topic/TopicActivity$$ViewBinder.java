/*
 * Connects the topic activity to its layout. bind looks up each required view by id in source,
 * casts it into the matching field of target, and gives the overlay a debouncing click listener
 * that calls onOverLayClicked, which dismisses the attach popup. onCreate calls bind before it
 * uses any of these fields, and unbind sets the six fields back to null.
 */
package me.evdezo.android.ui.topic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class TopicActivity$$ViewBinder<T extends TopicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    // One lookup serves two purposes: the overlay is stored in overLayView, and the same view then
    // gets the listener for onOverLayClicked.
    view = finder.findRequiredView(source, R.id.over_lay, "field 'overLayView' and method 'onOverLayClicked'");
    target.overLayView = finder.castView(view, R.id.over_lay, "field 'overLayView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onOverLayClicked();
        }
      });
  }

  /**
   * Only the fields are cleared here; the overlay keeps its click listener, which still refers to
   * the target.
   */
  @Override public void unbind(T target) {
    target.list = null;
    target.swipeRefreshLayout = null;
    target.switcher = null;
    target.replyList = null;
    target.postTalkView = null;
    target.overLayView = null;
  }
}
