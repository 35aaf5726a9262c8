/*
 * Connects PostedTopicDialogFragment to its content view. It stores the profile image and thanks
 * message views in the fragment's fields, and wires the OK button so a tap calls
 * onOkButtonClicked. unbind clears the two fields but leaves the button's click listener on the
 * view.
 */
package me.evdezo.android.ui.posttopic;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class PostedTopicDialogFragment$$ViewBinder<T extends PostedTopicDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.post_topic_thanks_message, "field 'postTopicThanksMessageView'");
    target.postTopicThanksMessageView = finder.castView(view, R.id.post_topic_thanks_message, "field 'postTopicThanksMessageView'");
    // The button is looked up only to attach the listener; no field keeps it, yet it must still
    // exist in the layout.
    view = finder.findRequiredView(source, R.id.post_topic_ok_button, "method 'onOkButtonClicked'");
    // DebouncingOnClickListener ignores clicks that arrive right after one was handled, so a quick
    // double tap calls onOkButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOkButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.profileImageView = null;
    target.postTopicThanksMessageView = null;
  }
}
