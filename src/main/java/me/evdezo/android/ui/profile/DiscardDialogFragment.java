/*
 * Shows a confirmation dialog and reports the user's choice to the hosting activity through
 * DiscardListener. The listener is taken in onAttach, and only when the activity implements the
 * interface. Otherwise both buttons just close the dialog.
 */
package me.evdezo.android.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;

public class DiscardDialogFragment extends DialogFragment {

    public interface DiscardListener {
        void onDiscard();
    }

    private DiscardListener listener;

    public DiscardDialogFragment() {
    }

    public static DiscardDialogFragment newInstance() {
        return new DiscardDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DiscardListener) {
            listener = (DiscardListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has no click handler, so it only closes the dialog. The negative
        // button is the one that calls onDiscard.
        return new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(me.evdezo.android.R.string.edit_profile_dialog_message).setPositiveButton(me.evdezo.android.R.string.edit_profile_dialog_ok, null).setNegativeButton(me.evdezo.android.R.string.edit_profile_dialog_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                if (listener != null) {
                    listener.onDiscard();
                }
            }
        }).create();
    }

    public void showIn(FragmentManager manager) {
        // Every instance shown through showIn is registered under this same tag in the
        // FragmentManager.
        String tag = "DiscardDialogFragment";
        super.show(manager, tag);
    }
}
