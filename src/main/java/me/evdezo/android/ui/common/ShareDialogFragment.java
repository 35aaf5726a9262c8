/*
 * Dialog that offers ways to share a topic: posting through two specific apps, copying the topic
 * link, or opening the system share chooser. The topic id and title travel in the fragment
 * arguments, are read into fields when the dialog is created, and every share action uses those
 * fields. The buttons reach onShareClicked through the ButterKnife binding made in onCreateDialog.
 */
package me.evdezo.android.ui.common;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;
import me.evdezo.android.utils.ShareIntents;

/**
 * show a dialog where you can share contents to several services.
 */
public class ShareDialogFragment extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog; without arguments topicId stays 0 and
     * topicTitle stays null.
     */
    private int topicId;
    private String topicTitle;

    /**
     * The keys "topic_id" and "topic_title" must match the ones read back in onCreateDialog.
     */
    public static ShareDialogFragment newInstance(int topicId, String topicTitle) {
        ShareDialogFragment f = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putInt("topic_id", topicId);
        args.putString("topic_title", topicTitle);
        f.setArguments(args);
        return f;
    }

    /**
     * With no arguments this dialog shares the generic texts in both app branches, since a null or
     * empty title selects them.
     */
    public static ShareDialogFragment newEmptyInstance() {
        return new ShareDialogFragment();
    }

    @OnClick({
            R.id.share_twitter,
            R.id.share_line,
            R.id.copy_link,
            R.id.share_other
    })
    public void onShareClicked(View v) {
        // Any id other than the first three, share_other included, goes to the system chooser.
        switch (v.getId()) {
            case R.id.share_twitter:
                shareToTwitter();
                break;
            case R.id.share_line:
                shareToLine();
                break;
            case R.id.copy_link:
                // The link is built from topicId alone, so it does not depend on the title.
                copyToClipboard(ShareIntents.getTopicUrl(getContext(), topicId));
                Toast.makeText(ShareDialogFragment.this.getActivity(), R.string.copied_to_clip_board, Toast.LENGTH_SHORT).show();
                break;
            default:
                shareOther();
                break;
        }
    }

    public void copyToClipboard (String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData.Item item = new ClipData.Item(text);
        String[] mimeTypes = {"text/uri-list"};
        ClipData clip = new ClipData(new ClipDescription("text_data", mimeTypes), item);
        clipboard.setPrimaryClip(clip);
    }

    public void shareToTwitter() {
        // The app check runs before any intent is built, so a missing app only shows a toast.
        if(ShareIntents.isPackageInstalled(0, getContext())) {
            startActivity(TextUtils.isEmpty(topicTitle) ? //without a title, share the generic intent instead of the topic
                    ShareIntents.createTextShareIntent(getContext())
                    : ShareIntents.createTopicShareIntent(getContext(), topicId, topicTitle));
        } else {
            Toast.makeText(ShareDialogFragment.this.getActivity(), R.string.not_installed_twitter, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToLine() {
        if (ShareIntents.isPackageInstalled(1, getContext())) {
            startActivity(TextUtils.isEmpty(topicTitle) ? //without a title, share the generic intent instead of the topic
                    ShareIntents.createLineDefaultIntent(getContext())
                    : ShareIntents.createLineTopicIntent(getContext(), topicId, topicTitle));
        } else {
            Toast.makeText(ShareDialogFragment.this.getActivity(), R.string.not_installed_line, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareOther() {
        // Unlike the app branches, the chooser always shares topic text, even when the title is
        // empty or null.
        ShareCompat.IntentBuilder.from(getActivity())
                .setText(ShareIntents.getTopicShareText(getContext(), topicId, topicTitle))
                .setType("text/plain")
                .startChooser();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            topicId = args.getInt("topic_id", 0);
            // A missing title key reads as an empty string, which the share methods treat like no
            // title.
            topicTitle = args.getString("topic_title", "");
        }

        // Inflated with no parent because the view is handed to the dialog builder rather than to
        // a container.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_share_dialog, null);
        // Pairs with the unbind in onDestroyView().
        ButterKnife.bind(this, rootView);
        // The negative button has no listener, so tapping it only closes the dialog.
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setNegativeButton("Cancel", null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Uses a fixed tag, so a caller can find the shown dialog again through the same
     * FragmentManager.
     */
    public void showDialog(FragmentManager fm) {
        show(fm, "ShareDialogFragment");
    }
}
