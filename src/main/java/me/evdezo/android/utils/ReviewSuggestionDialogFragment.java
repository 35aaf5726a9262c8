/*
 * Runs a full-screen rating prompt. The user picks from 1 to 5 stars, and the dialog then offers
 * either a store review for 4 or 5 stars or a support mail for 1 to 3, along with close and share
 * buttons. The star listener keeps the chosen rating in a field, and each button handler passes it
 * to AnalyticsTracker. show() records a prompt event on every call.
 */
package me.evdezo.android.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.ui.common.ShareDialogFragment;

public class ReviewSuggestionDialogFragment extends DialogFragment {

    /**
     * Stays 0 until a star is chosen, so close or share pressed first reports 0; after that it
     * holds the last clicked count.
     */
    private int rating = 0;

    public static ReviewSuggestionDialogFragment newInstance() {
        return new ReviewSuggestionDialogFragment();
    }

    @Bind(R.id.feedback_message_text)
    TextView textView;

    @Bind(R.id.five_star)
    ReviewFiveStarView fiveStarView;

    @Bind(R.id.review_button)
    Button reviewButton;

    @Bind(R.id.feedback_send_button)
    Button feedbackSendButton;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_review_dialog, null, false);
        ButterKnife.bind(this, view);

        fiveStarView.setListener(new ReviewFiveStarView.OnStarSelectedListener() {
            @Override
            public void onStarSelected(int count) {
                rating = count;
                textView.setVisibility(View.VISIBLE);
                // Example: 4 or 5 stars shows the review text and button and hides the mail
                // button, while 3 or fewer does the reverse. Both branches set all three views, so
                // changing the rating switches the dialog over completely.
                if (count >= 4) {
                    textView.setText(R.string.feedback_message_review);
                    reviewButton.setVisibility(View.VISIBLE);
                    feedbackSendButton.setVisibility(View.GONE);
                } else {
                    textView.setText(R.string.feedback_message_mail);
                    reviewButton.setVisibility(View.GONE);
                    feedbackSendButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Evdezo_Review);
        dialog.setContentView(view);
        // A tap outside does not cancel, so closing by tap goes through the close button and its
        // decline event.
        dialog.setCanceledOnTouchOutside(false);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        dialog.getWindow().setLayout(-1, -1);
        return dialog;
    }

    @OnClick(R.id.close_button)
    public void onCloseButtonClicked() {
        // Dismisses first, then reports the decline with the current rating.
        dismiss();
        AnalyticsTracker.getInstance().trackUserRatingDeclined(rating);
    }

    @OnClick(R.id.share_button)
    public void onShareButtonClicked() {
        // Does not dismiss this dialog, so the rating prompt is still open under the share dialog.
        ShareDialogFragment.newEmptyInstance().showDialog(getActivity().getSupportFragmentManager());
        AnalyticsTracker.getInstance().trackUserRatingShareApp(rating);
    }

    @OnClick(R.id.review_button)
    public void onReviewButtonClicked() {
        dismiss();
        AnalyticsTracker.getInstance().trackUserRatingOpenAppStore(rating);
        DialogLauncher.clearTutorialState(getContext());
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=me.evdezo.android"));
        // Pins the view intent to a single package first, and the catch below clears it.
        intent.setPackage("com.android.vending");
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without the store app, the same page opens in any app that can view it.
            intent.setPackage(null);
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    @OnClick(R.id.feedback_send_button)
    public void onFeedbackSendButtonClicked() {
        dismiss();
        AnalyticsTracker.getInstance().trackUserRatingSendFeedback(rating);
        // The app user id is formatted into the body text through mail_support_user_id.
        final int userId = SessionManager.getInstance(getActivity()).getAppUserId();
        final String subject = getString(R.string.mail_support_subject);
        final String body = getString(R.string.mail_support_user_id, userId);
        // ACTION_SENDTO with the mail_support address targets apps that handle that address; when
        // none is installed, the catch shows a short toast instead.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.mail_support)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.mail_not_found_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    public void show(final FragmentManager fm) {
        super.show(fm, "ReviewSuggestionDialogFragment");
        // Each show() call counts as one prompt, recorded before any rating is made.
        AnalyticsTracker.getInstance().trackUserRatingPrompted();
    }
}
