/*
 * Shows a dialog asking the user to confirm blocking a named user, and tells the hosting activity
 * when they confirm. Callers create it through newInstance, which puts the name in the arguments
 * bundle, and then display it with showDialog. When the fragment attaches, onAttach takes the
 * activity as the listener, and the positive button calls that listener.
 */
package me.evdezo.android.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import me.evdezo.android.R;

public class BlockUserDialogFragment extends DialogFragment {

    /**
     * Set only when the attached activity implements BlockUserListener. Otherwise it stays null
     * and pressing the confirm button does nothing.
     */
    private BlockUserListener listener;

    public static BlockUserDialogFragment newInstance(String userName) {
        BlockUserDialogFragment dialog = new BlockUserDialogFragment();

        Bundle args = new Bundle();
        // The name is kept in the arguments rather than a field, so it is still there when the
        // system recreates the fragment.
        args.putSerializable("user_name", userName);
        dialog.setArguments(args);

        return dialog;
    }

    public void showDialog(FragmentManager fm) {
        show(fm, "BlockUserDialogFragment");
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof BlockUserListener) {
            listener = (BlockUserListener) activity;
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When getArguments() returns null, the message shows "-" in place of the name.
        String userName = getArguments() == null ? "-" : getArguments().getString("user_name");

        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.dialog_block_user, userName))
                .setPositiveButton(R.string.dialog_block_user_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onBlockConfirmed();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_block_user_cancel, null)
                .create();
    }

    /**
     * Implemented by a hosting activity that wants to know when the block button was pressed.
     * Cancelling never calls it.
     */
    public static interface BlockUserListener {
        public void onBlockConfirmed();
    }
}
