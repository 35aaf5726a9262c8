/*
 * A dialog fragment that offers three image sources (search, upload, camera) and a continue
 * button. Each button closes the dialog and then reports the choice to the hosting activity.
 * onAttach keeps the activity as the listener when it implements the callback interface.
 * onCreateDialog inflates the layout, binds the click handlers, and wraps the view in a themed
 * Dialog, and onDestroyView releases that binding. Callers build the fragment with newInstance and
 * display it with showDialog.
 */
package me.evdezo.android.ui.posttopic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;

/**
 * 썸네일 관련 다이얼로그: 이미지 검색, 이미지 파일 업로드, 이미지 촬영 등의 기능을 담당하는 다이얼로그
 */
public class AttachTopicImageDialogFragment extends DialogFragment {
    /**
     * Callbacks for the host activity; each one fires only after dismiss() has been requested for
     * the dialog.
     */
    public interface AttachTopicImageListener {
        void onClickImageSearchButton();

        void onClickImageUploadButton();

        void onClickImageCameraButton();

        void onClickContinueButton();
    }

    private AttachTopicImageListener listener;

    /**
     * Attaches an empty arguments Bundle. Package-private, so only classes in this package create
     * the dialog this way.
     */
    static AttachTopicImageDialogFragment newInstance() {
        AttachTopicImageDialogFragment fragment = new AttachTopicImageDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface still gets the dialog, but its clicks only
        // run dismiss() and notify no one.
        if (activity instanceof AttachTopicImageListener) {
            listener = (AttachTopicImageListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the Dialog created below becomes the container
        // through setContentView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_attach_topic_image, null, false);
        // Attaches the click handlers to the freshly inflated buttons before the dialog is
        // returned and shown.
        ButterKnife.bind(this, view);

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Evdezo_AttachTopicImage);

        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Releases the binding made in onCreateDialog before the base class tears down the view.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.image_search)
    void onClickImageSearchButton() {
        // dismiss() runs before the listener is notified, and it runs even when no listener is set.
        dismiss();

        if (listener != null) {
            listener.onClickImageSearchButton();
        }
    }

    @OnClick(R.id.image_upload)
    void onClickImageUploadButton() {
        // Same order as the other buttons: dismiss first, then notify the listener if one is set.
        dismiss();

        if (listener != null) {
            listener.onClickImageUploadButton();
        }
    }

    @OnClick(R.id.image_camera)
    void onClickImageCameraButton() {
        dismiss();

        if (listener != null) {
            listener.onClickImageCameraButton();
        }
    }

    @OnClick(R.id.non_exist_topic_image_ok_button)
    void onClickContinueButton() {
        dismiss();

        if (listener != null) {
            listener.onClickContinueButton();
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        // Uses a fixed tag, so the fragment can be found again through the FragmentManager by that
        // name.
        super.show(fragmentManager, "AttachTopicImageDialogFragment");
    }
}
