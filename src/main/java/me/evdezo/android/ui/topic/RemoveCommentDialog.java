/*
 * Asks the user to confirm removing an attachment from a comment and reports a confirmation to the
 * hosting activity through RemoveCommentListener. newInstance stores the attachment type in the
 * fragment arguments. onAttach reads it back, and onCreateDialog uses it to pick the message text.
 * The dialog must be created through newInstance, because onAttach reads the arguments bundle that
 * only newInstance sets.
 */
package me.evdezo.android.ui.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import me.evdezo.android.R;

public class RemoveCommentDialog extends DialogFragment {
    private RemoveCommentListener listener;
    /**
     * Read from the arguments rather than kept from newInstance, so the value survives the
     * fragment being recreated by the system.
     */
    private String attachmentType;

    public static RemoveCommentDialog newInstance(String attachmentType) {
        RemoveCommentDialog dialog = new RemoveCommentDialog();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onAttach.
        bundle.putString("args_attachment_type", attachmentType);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachmentType = getArguments().getString("args_attachment_type");
        if (activity instanceof RemoveCommentListener) {
            listener = (RemoveCommentListener)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any type that no case below matches keeps this image message.
        int messageResId = R.string.comment_dialog_remove_image;
        // Matching is exact and case-sensitive. For example, "topic" selects the topic message,
        // while "youtube" in lower case matches no case and keeps the image message.
        switch (attachmentType) {
            case "image":
                messageResId = R.string.comment_dialog_remove_image;
                break;
            case "topic":
                messageResId = R.string.comment_dialog_remove_topic;
                break;
            case "YOUTUBE":
                messageResId = R.string.comment_dialog_remove_video;
                break;
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(messageResId)
                .setPositiveButton(R.string.comment_dialog_remove_ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener on the host, confirming only dismisses the dialog.
                        if (listener != null) {
                            listener.onRemoveConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.comment_dialog_remove_cancel, null)
                .create();
    }

    public interface RemoveCommentListener {
        void onRemoveConfirmed();
    }
}
