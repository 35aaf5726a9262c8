/*
 * Shows one release note in a custom-themed dialog. newInstance() puts the note into the
 * arguments. onCreateDialog() inflates the layout, binds the views through ButterKnife, fills in
 * the title and description, and loads the image with Picasso only when the note has an image URL.
 * The OK button dismisses the dialog.
 */
package me.evdezo.android.utils;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.JsonReleaseNote;

public class ReleaseNoteDialogFragment extends DialogFragment {

    /**
     * Package-private so the binder class can assign these fields directly.
     */
    @Bind(R.id.title)
    TextView titleView;

    @Bind(R.id.image)
    ImageView imageView;

    @Bind(R.id.description)
    TextView descriptionView;

    public static ReleaseNoteDialogFragment newInstance(final JsonReleaseNote releaseNote) {
        ReleaseNoteDialogFragment fragment = new ReleaseNoteDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("args_release_note", releaseNote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_update_released_dialog, null, false);
        ButterKnife.bind(this, view);

        final JsonReleaseNote releaseNote = (JsonReleaseNote) getArguments().getSerializable("args_release_note");
        assert releaseNote != null;
        // When there is no URL, the image view keeps the visibility that the layout gives it.
        if (!TextUtils.isEmpty(releaseNote.getImageUrl())) {
            imageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(releaseNote.getImageUrl());
            Picasso picasso = Picasso.with(getContext());
            // Drops Picasso's cached copy for this URL before loading, so a changed image at the
            // same address is fetched again.
            picasso.invalidate(uri);
            picasso.load(uri).into(imageView);
        }
        titleView.setText(releaseNote.getTitle());
        descriptionView.setText(releaseNote.getDescription());

        // A plain Dialog with the inflated layout as its whole content, so the layout's own OK
        // button is the only button.
        final Dialog dialog = new Dialog(getContext(), R.style.Theme_Evdezo_Level);
        dialog.setContentView(view);
        return dialog;
    }

    @OnClick(R.id.ok_button)
    void onClickOkButton() {
        dismiss();
    }

    public void show(final FragmentManager fm) {
        super.show(fm, "ReleaseNoteDialogFragment");
    }
}
