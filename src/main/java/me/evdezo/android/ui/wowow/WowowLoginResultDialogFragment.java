/*
 * Shows a dialog that reports a login result with a matching logo and message. newInstance stores
 * the result in the arguments, onAttach reads it back, and onCreateDialog inflates and binds the
 * layout and picks the message from WowowManager's topic state before wrapping the view in a
 * themed Dialog. The OK button runs an optional caller listener and then closes the dialog.
 */
package me.evdezo.android.ui.wowow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;

public class WowowLoginResultDialogFragment extends DialogFragment {
    @Bind(R.id.evdezo_logo)
    ImageView evdezoLogo;
    @Bind(R.id.result_message)
    TextView editTitleView;
    private View.OnClickListener okClickListener;
    private boolean loginSuccess = false;

    /**
     * The result travels in the arguments bundle under "login_result", which onAttach(Context) reads
     * back.
     */
    public static WowowLoginResultDialogFragment newInstance(boolean loginSuccess) {
        WowowLoginResultDialogFragment fragment = new WowowLoginResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("login_result", loginSuccess);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateDialog, so loginSuccess is set by the time the message is
        // chosen.
        loginSuccess = getArguments().getBoolean("login_result");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_login_result, null, false);
        ButterKnife.bind(this, dialogView);
        // On success the first matching case picks the text: an active topic id other than -1,
        // then an upcoming topic, then the last check; when none matches, the layout's own text
        // stays. The success logo is set in every success case.
        if (loginSuccess) {
            WowowManager wowowManager = WowowManager.getInstance(getContext());
            if (wowowManager.getLatestActiveTopicId() != -1) {
                editTitleView.setText(Html.fromHtml(getString(R.string.wowow_login_success_text)));
            } else if (wowowManager.hasUpcomingTopic()) {
                editTitleView.setText(Html.fromHtml(getString(R.string.wowow_login_success_period_in_future)));
            } else if (!wowowManager.hasEndedTopic()) {
                editTitleView.setText(Html.fromHtml(getString(R.string.wowow_login_success_period_in_past)));
            }
            evdezoLogo.setImageResource(R.drawable.evdezo_face_pass);
        } else {
            editTitleView.setText(R.string.wowow_login_failed_text);
            evdezoLogo.setImageResource(R.drawable.evdezo_face_fail);
        }
        Dialog customDialog = new Dialog(getActivity(), R.style.Theme_Evdezo_PostTopicTitle);
        customDialog.setContentView(dialogView);
        return customDialog;
    }

    public void showDialog(FragmentManager fragmentManager) {
        // Shows the dialog under the fixed tag "PostTopicTitleDialogFragment".
        super.show(fragmentManager, "PostTopicTitleDialogFragment");
    }

    public void setOkClickListener(View.OnClickListener onOkClickListener) {
        this.okClickListener = onOkClickListener;
    }

    @OnClick(R.id.ok_button)
    public void onOkClick(View view) {
        // The caller's listener runs before dismiss, and with no listener set the button only
        // dismisses.
        if (okClickListener != null) {
            okClickListener.onClick(view);
        }
        dismiss();
    }

}
