package me.evdezo.android.utils;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.ab;
import android.support.v4.b.v;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.a.t;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.JsonReleaseNote;

/**
 * Shows one release note: title, description and an optional image from a URL.
 */
public class ReleaseNoteDialogFragment extends v {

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
        fragment.g(args);
        return fragment;
    }

    @Override
    public void d(final Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public Dialog c(final Bundle savedInstanceState) {
        final View view = k().getLayoutInflater().inflate(R.layout.fragment_update_released_dialog, null, false);
        // Binding must come before the views below are used.
        ButterKnife.bind(this, view);

        // The key must match the one used in newInstance.
        final JsonReleaseNote releaseNote = (JsonReleaseNote) i().getSerializable("args_release_note");
        assert releaseNote != null;
        // The image view is made visible only for a non-empty URL. Otherwise it keeps the layout's
        // visibility.
        if (!TextUtils.isEmpty(releaseNote.getImageUrl())) {
            imageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(releaseNote.getImageUrl());
            t picasso = t.a(j());
            picasso.b(uri);
            picasso.a(uri).a(imageView);
        }
        titleView.setText(releaseNote.getTitle());
        descriptionView.setText(releaseNote.getDescription());

        final Dialog dialog = new Dialog(j(), R.style.Theme_Evdezo_Level);
        dialog.setContentView(view);
        return dialog;
    }

    @OnClick(R.id.ok_button)
    void onClickOkButton() {
        a();
    }

    public void show(final ab fm) {
        super.a(fm, "ReleaseNoteDialogFragment");
    }
}
