/*
 * Shows a prompt to confirm reporting a topic and tells the hosting activity through
 * ReportTopicListener when the user confirms. The listener comes from the activity in onAttach.
 * Cancelling, or a host without the interface, just closes the dialog.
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

public class ReportTopicDialog extends DialogFragment {
    /**
     * Stays null when the host activity does not implement ReportTopicListener.
     */
    private ReportTopicListener listener;

    public static ReportTopicDialog newInstance() {
        return new ReportTopicDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ReportTopicListener) {
            listener = (ReportTopicListener)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.topic_dialog_report_topic)
                .setPositiveButton(R.string.topic_dialog_report_topic_ok, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation carries no data; the host must already know which topic
                        // is meant.
                        if (listener != null) {
                            listener.onReportConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.topic_dialog_report_topic_cancel, null)
                .create();
    }

    /**
     * Uses a fixed tag, so the fragment manager can find this dialog by that name.
     */
    public void showDialog(FragmentManager fragmentManager) {
        this.show(fragmentManager, "ReportTopicDialogFragment");
    }

    public interface ReportTopicListener {
        void onReportConfirmed();
    }
}
