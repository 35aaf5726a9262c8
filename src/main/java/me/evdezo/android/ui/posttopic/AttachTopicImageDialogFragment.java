package me.evdezo.android.ui.posttopic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.ab;
import android.support.v4.b.v;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;

/**
 * 썸네일 관련 다이얼로그: 이미지 검색, 이미지 파일 업로드, 이미지 촬영 등의 기능을 담당하는 다이얼로그
 */
public class AttachTopicImageDialogFragment extends v {
    public interface AttachTopicImageListener {
        void onClickImageSearchButton();

        void onClickImageUploadButton();

        void onClickImageCameraButton();

        void onClickContinueButton2();
    }

    /**
     * Stays null when the host activity does not implement AttachTopicImageListener, and every
     * click handler checks for that.
     */
    private AttachTopicImageListener listener;

    static AttachTopicImageDialogFragment newInstance() {
        AttachTopicImageDialogFragment fragment = new AttachTopicImageDialogFragment();

        Bundle args = new Bundle();
        fragment.g(args);

        return fragment;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);

        // A host that does not implement the interface still gets the dialog, but its clicks only
        // run a() and notify no one.
        if (activity instanceof AttachTopicImageListener) {
            listener = (AttachTopicImageListener) activity;
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        // Inflated with no parent because its container is the dialog created below.
        View view = k().getLayoutInflater().inflate(R.layout.fragment_attach_topic_image, null, false);
        ButterKnife.bind(this, view);

        Dialog dialog = new Dialog(k(), R.style.Theme_Evdezo_AttachTopicImage);

        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public void g() {
        ButterKnife.unbind(this);
        super.g();
    }

    @OnClick(R.id.image_search)
    void onClickImageSearchButton() {
        // a() runs before the listener is notified, and it runs even when no listener is set.
        a();

        if (listener != null) {
            listener.onClickImageSearchButton();
        }
    }

    @OnClick(R.id.image_upload)
    void onClickImageUploadButton() {
        a();

        if (listener != null) {
            listener.onClickImageUploadButton();
        }
    }

    @OnClick(R.id.image_camera)
    void onClickImageCameraButton() {
        a();

        if (listener != null) {
            listener.onClickImageCameraButton();
        }
    }

    @OnClick(R.id.non_exist_topic_image_ok_button)
    void onClickContinueButton() {
        a();

        // This button reports through onClickContinueButton2, not through a listener method named
        // like this handler.
        if (listener != null) {
            listener.onClickContinueButton2();
        }
    }

    public void showDialog(ab fragmentManager) {
        // The fixed string is the tag the fragment is added under.
        super.a(fragmentManager, "AttachTopicImageDialogFragment");
    }
}
