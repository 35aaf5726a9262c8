/*
 * Shows a themed thank-you dialog after a topic is posted, with the signed-in user's name and
 * profile picture. If the hosting activity implements OkClickListener, onAttach stores it and
 * dismiss notifies it; the OK button calls dismiss. Views are bound in onCreateDialog and unbound
 * in onDestroyView.
 */
package me.evdezo.android.ui.posttopic;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;

import me.evdezo.android.R;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonUser;

public class PostedTopicDialogFragment extends DialogFragment {

    public interface OkClickListener {
        void onOkClicked();
    }

    @Bind(R.id.profile_image)
    SimpleDraweeView profileImageView;
    @Bind(R.id.post_topic_thanks_message)
    TextView postTopicThanksMessageView;

    private OkClickListener listener;

    /**
     * Takes no arguments; the dialog's content comes from the session when the dialog is created.
     */
    public static PostedTopicDialogFragment newInstance() {
        return new PostedTopicDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface gets no callback, and listener stays null.
        if (activity instanceof OkClickListener) {
            this.listener = (OkClickListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the view becomes the Dialog's content. It must be bound
        // before the user data below is written into the fields.
        View content = inflater.inflate(R.layout.fragment_posted_topic, null, false);
        ButterKnife.bind(this, content);

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Evdezo_PostedTopic);
        dialog.setContentView(content);

        // With no signed-in user, the message and image keep their layout defaults.
        JsonUser user = SessionManager.getInstance(getContext()).getUser();
        if (user != null) {
            postTopicThanksMessageView.setText(
                    getString(R.string.post_topic_dialog_thanks_message, user.getName()));

            // An empty or null picture URL maps to a null Uri instead of being parsed.
            Uri uri = !TextUtils.isEmpty(user.getFacePictureUrl())
                    ? Uri.parse(user.getFacePictureUrl())
                    : null;
            profileImageView.setImageURI(uri);
        }
        return dialog;
    }

    @Override
    public void dismiss() {
        // Every call to dismiss notifies the listener before closing, not only the OK button path.
        if (listener != null) {
            listener.onOkClicked();
        }
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick(R.id.post_topic_ok_button)
    void onOkButtonClicked() {
        dismiss();
    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, "PostedTopicDialogFragment");
    }
}
