/*
 * Shows a yes/cancel prompt about deleting a topic and reports a confirmation to the hosting
 * activity through DeleteTopicListener. The listener is picked up in onAttach, so the activity
 * must implement the interface for the positive button to have any effect; otherwise the button
 * only closes the dialog.
 */
package me.evdezo.android.ui.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import me.evdezo.android.R;

public class DeleteTopicDialog extends DialogFragment {
    /**
     * Stays null when the host activity does not implement DeleteTopicListener.
     */
    private DeleteTopicListener listener;

    public static DeleteTopicDialog newInstance() {
        return new DeleteTopicDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DeleteTopicListener) {
            listener = (DeleteTopicListener)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.topic_dialog_delete_topic_message)
                .setPositiveButton(R.string.topic_dialog_delete_topic_ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener, confirming only dismisses the dialog; the dialog
                        // itself deletes nothing.
                        if (listener != null) {
                            listener.onDeleteConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    /**
     * Uses a fixed tag, so the fragment manager can later find this dialog by that name.
     */
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, "DeleteTopicDialogFragment");
    }

    public interface DeleteTopicListener {
        void onDeleteConfirmed();
    }

}
