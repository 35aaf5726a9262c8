/*
 * Shows a tutorial dialog whose content depends on a type string. newInstance stores the type in
 * the arguments, and onCreateDialog inflates the layout, binds its views and adjusts them for that
 * type. The close button dismisses the dialog, and showTutorial adds it under a fixed tag.
 */
package me.evdezo.android.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;

public class TutorialDialogFragment extends android.support.v4.app.DialogFragment {

    private static final String ARGS_TUTORIAL_TYPE = "args_tutorial_type";

    /**
     * This constructor must stay public and empty, because the framework recreates the fragment
     * with it and then restores the saved arguments.
     */
    public TutorialDialogFragment() {
        // Required empty public constructor
    }

    public static TutorialDialogFragment newInstance(String tutorialType) {
        TutorialDialogFragment fragment = new TutorialDialogFragment();
        Bundle args = new Bundle();
        // The type is kept in the arguments rather than a field, so it survives recreation.
        args.putString(ARGS_TUTORIAL_TYPE, tutorialType);
        fragment.setArguments(args);
        return fragment;
    }

    @Bind(R.id.icon)
    ImageView iconView;
    @Bind(R.id.tutorial_dialog_text)
    TextView textView;
    @Bind(R.id.tutorial_image)
    ImageView imageView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_tutorial_dialog, null, false);
        // Binding must happen before the switch, because the switch uses the three bound fields.
        ButterKnife.bind(this, view);
        if (getArguments() != null) {
            // The "" default stops a missing type from reaching the switch as null, which would
            // throw. An unknown type matches no case and leaves the layout as inflated.
            switch (getArguments().getString(ARGS_TUTORIAL_TYPE, "")) {
                case "open_topic":
                    iconView.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.tutorial_dialog_heart_topic);
                    break;
                case "heart_tag":
                    // fromHtml turns the markup in the string resource into styled text.
                    textView.setText(Html.fromHtml(getString(R.string.tutorial_message_heart_tag)));
                    imageView.setVisibility(View.VISIBLE);
                    break;
                case "post_comment":
                    textView.setText(Html.fromHtml(getString(R.string.tutorial_message_post_comment)));
                    break;
                case "complete":
                    textView.setText(Html.fromHtml(getString(R.string.tutorial_message_complete)));
            }
        }

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Evdezo_Tutorial);
        dialog.setContentView(view);
        return dialog;
    }

    @OnClick(R.id.tutorial_dialog_close_button)
    public void onCloseButtonClicked() {
        dismiss();
    }

    public void showTutorial(FragmentManager fragmentManager) {
        // Because the tag is fixed, every instance is added under the same name.
        super.show(fragmentManager, "TutorialDialogFragment");
    }

}
