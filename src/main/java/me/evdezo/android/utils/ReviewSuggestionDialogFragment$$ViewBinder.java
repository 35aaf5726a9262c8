/*
 * Connects ReviewSuggestionDialogFragment to its layout. It assigns the message text, star row,
 * review button and feedback button to the fragment's fields. It also attaches debouncing click
 * listeners that call the matching handler for the review, feedback, close and share buttons.
 * Close and share get only listeners, not fields. unbind() nulls the four view fields and leaves
 * the listeners in place.
 */
package me.evdezo.android.utils;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class ReviewSuggestionDialogFragment$$ViewBinder<T extends ReviewSuggestionDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feedback_message_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.feedback_message_text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.five_star, "field 'fiveStarView'");
    target.fiveStarView = finder.castView(view, R.id.five_star, "field 'fiveStarView'");
    // One lookup serves both the field and the click handler, so the description string names both
    // for the not-found error.
    view = finder.findRequiredView(source, R.id.review_button, "field 'reviewButton' and method 'onReviewButtonClicked'");
    target.reviewButton = finder.castView(view, R.id.review_button, "field 'reviewButton'");
    // The debouncing listener ignores clicks that come in quick succession, so a double tap runs
    // the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.feedback_send_button, "field 'feedbackSendButton' and method 'onFeedbackSendButtonClicked'");
    target.feedbackSendButton = finder.castView(view, R.id.feedback_send_button, "field 'feedbackSendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFeedbackSendButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.share_button, "method 'onShareButtonClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.textView = null;
    target.fiveStarView = null;
    target.reviewButton = null;
    target.feedbackSendButton = null;
  }
}
