/*
 * Asks the user to confirm reporting a comment and, on the positive button, hands the comment's
 * Talk to the hosting activity through ReportCommentListener. The Talk travels in the fragment
 * arguments from newInstance to onCreateDialog. The listener is taken from the activity in
 * onAttach.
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
import me.evdezo.android.data.model.Talk;

public class ReportCommentDialog extends DialogFragment {
    private ReportCommentListener listener;

    public static ReportCommentDialog newInstance(Talk talk) {
        ReportCommentDialog dialog = new ReportCommentDialog();
        Bundle args = new Bundle();
        // Stored as a Serializable argument so the dialog can rebuild the same Talk after being
        // recreated.
        args.putSerializable("talk", talk);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ReportCommentListener) {
            listener = (ReportCommentListener)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read when the dialog is built and declared final so the click listener can capture it;
        // this is the object passed to onReportComment.
        final Talk talk = (Talk)getArguments().getSerializable("talk");
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.topic_dialog_report_comment_message)
                .setPositiveButton(R.string.topic_dialog_report_comment_ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener on the host, confirming only dismisses the dialog.
                        if (listener != null) {
                            listener.onReportComment(talk);
                        }
                    }
                })
                .setNegativeButton(R.string.topic_dialog_report_comment_cancel, null)
                .create();
    }

    /**
     * Uses a fixed tag, so the fragment manager can find this dialog by that name.
     */
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, "ReportCommentDialogFragment");
    }

    public interface ReportCommentListener {
        void onReportComment(Talk talk);
    }
}
