package me.evdezo.android.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.b.ab;
import android.support.v4.b.v;
import android.support.v7.app.b_2;

import me.evdezo.android.R;

public class BlockUserDialogFragment extends v {

    private BlockUserListener listener;

    public static BlockUserDialogFragment newInstance(String userName) {
        BlockUserDialogFragment dialog = new BlockUserDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("user_name", userName);
        dialog.g(args);

        return dialog;
    }

    public void showDialog(ab fm) {
        a(fm, "BlockUserDialogFragment");
    }

    @Override public void a(Activity activity) {
        super.a(activity);

        // If the activity does not implement BlockUserListener, listener stays null and confirming
        // does nothing.
        if (activity instanceof BlockUserListener) {
            listener = (BlockUserListener) activity;
        }
    }

    @Override public Dialog c(Bundle savedInstanceState) {
        // When i() returns null, the message shows "-" in place of the name.
        String userName = i() == null ? "-" : i().getString("user_name");

        return new b_2.a_2(k())
                .b(a(R.string.dialog_block_user, userName))
                .a(R.string.dialog_block_user_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Guards against a host that never set a listener.
                        if (listener != null) {
                            listener.onBlockConfirmed();
                        }
                    }
                })
                .b(R.string.dialog_block_user_cancel, null)
                .b();
    }

    public static interface BlockUserListener {
        public void onBlockConfirmed();
    }
}
