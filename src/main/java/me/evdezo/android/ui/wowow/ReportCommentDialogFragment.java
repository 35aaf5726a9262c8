/*
 * Shows a confirm-or-cancel dialog for reporting one comment and hands the chosen comment back to
 * the hosting activity. newInstance() stores the talk in the fragment arguments. onAttach() takes
 * the activity as the callback target when it implements ReportCommentListener. The OK button
 * passes the talk to that listener, and cancel only closes the dialog.
 */
package me.evdezo.android.ui.wowow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import me.evdezo.android.R;
import me.evdezo.android.data.model.VideoTalk;

/**
 * Asks the user to confirm reporting one comment. The talk is put in a Bundle under "talk", and
 * onCreateDialog() reads it back by that key.
 */
public class ReportCommentDialogFragment extends DialogFragment {

    public static ReportCommentDialogFragment newInstance(final VideoTalk talk) {
        ReportCommentDialogFragment fragment = new ReportCommentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("talk", talk);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays null when the host activity does not implement ReportCommentListener; then the OK
     * button only closes the dialog.
     */
    private ReportCommentListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // 親Activityをコールバック通知先にする
        if (activity instanceof ReportCommentListener) {
            listener = (ReportCommentListener) activity;
            return;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Read from the arguments, which the framework keeps when it recreates the fragment, so
        // the dialog still reports the same talk after a configuration change.
        final VideoTalk talk = (VideoTalk) getArguments().getSerializable("talk");

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.topic_dialog_report_comment_message)
                .setPositiveButton(R.string.topic_dialog_report_comment_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (listener != null) {
                            listener.onReportComment(talk);
                        }
                    }
                })
                .setNegativeButton(R.string.topic_dialog_report_comment_cancel, null)
                .create();
    }

    public void show(final FragmentManager fm) {
        // A fixed tag, so a caller can find this dialog again with findFragmentByTag().
        show(fm, "ReportCommentDialogFragment");
    }

    public interface ReportCommentListener {
        void onReportComment(final VideoTalk talk);
    }
}
