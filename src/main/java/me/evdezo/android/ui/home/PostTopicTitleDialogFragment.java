/*
 * Shows a dialog that asks for a topic title and a suffix, then opens the posting screen with
 * them. newInstance packs a TopicDraft and the suffix list into arguments, and onAttach unpacks
 * them into fields. onCreateDialog binds the views, and its listeners keep the shared draft in
 * step with the title text and spinner choice. onNextClicked passes that draft to
 * PostTopicActivity. onAttach must run before onCreateDialog, because the suffix list is iterated
 * there. setupWindow must obtain the InputMethodManager before either keyboard helper is called.
 */
package me.evdezo.android.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.TopicDraft;
import me.evdezo.android.ui.posttopic.PostTopicActivity;
import me.evdezo.android.ui.view.TopicTitleEditText;

public class PostTopicTitleDialogFragment extends DialogFragment {

    @Bind(R.id.edit_title) TopicTitleEditText editTitleView;
    @Bind(R.id.suffix) Spinner suffixSpinner;
    @Bind(R.id.next) TextView nextView;

    /**
     * Read once per instance; the second title watcher searches the text for this exact string and
     * strips it.
     */
    private final String lineSeparator = System.getProperty("line.separator");

    private InputMethodManager inputMethodManager;

    /**
     * Shared by both title watchers, the spinner listener and onNextClicked, so every edit is
     * reflected in what gets posted.
     */
    private TopicDraft topicDraft;
    private List<String> suffixList;

    /**
     * The bundle keys here must match those read back in onAttach.
     */
    static PostTopicTitleDialogFragment newInstance(TopicDraft topicDraft, ArrayList<String> suffixList) {
        PostTopicTitleDialogFragment fragment = new PostTopicTitleDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_draft", topicDraft);
        args.putStringArrayList("suffix_list", suffixList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        topicDraft = (TopicDraft) args.getSerializable("topic_draft");
        if (topicDraft == null) {
            topicDraft = new TopicDraft();
        }

        // The list is expected to hold at least one entry, since its first element becomes the
        // default subtitle before the user picks one.
        suffixList = args.getStringArrayList("suffix_list");
        if (suffixList != null) {
            topicDraft.setMentions(suffixList);
            topicDraft.setSubtitle(suffixList.get(0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_post_topic_title, null, false);
        ButterKnife.bind(this, contentView);

        // Every edit copies the whole text into the draft and enables Next only when it is
        // non-empty; clearing the field disables Next again.
        editTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String title = editable.toString();
                topicDraft.setTitle(title);
                nextView.setEnabled(!TextUtils.isEmpty(title));
            }
        });
        // Consumes only the key-down of Enter, so no newline is typed from that key and the
        // keyboard is hidden; all other keys and key-up events fall through unconsumed.
        editTitleView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean consumed = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_ENTER:
                            consumed = true;
                    }
                }
                if (consumed) {
                    hideKeyboard();
                }
                return consumed;
            }
        });
        // Line breaks are not allowed in the title; remove them and close the keyboard
        editTitleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // For a pasted "ab" + separator + "cd", the text is rebuilt as "abcd". clear and
                // append re-trigger the watchers, but the second pass finds no separator, so it
                // stops there.
                if (editable.toString().contains(lineSeparator)) {
                    String title = editable.toString();
                    editable.clear();
                    title = title.replace(lineSeparator, "");
                    editable.append(title);
                    hideKeyboard();
                }
            }
        });

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_suffix);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Empty suffixes are shown as "_". Because onItemSelected reads the adapter item, picking
        // such an entry stores "_" as the subtitle, while the default set in onAttach keeps the
        // raw value.
        for (String suffix : suffixList) {
            if (TextUtils.isEmpty(suffix)) {
                suffix = "_";
            }
            adapter.add(suffix);
        }
        suffixSpinner.setAdapter(adapter);
        suffixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String subtitle = adapter.getItem(i);
                topicDraft.setSubtitle(subtitle);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Evdezo_PostTopicTitle);
        dialog.setContentView(contentView);
        setupWindow(dialog);
        return dialog;
    }

    private void setupWindow(Dialog dialog) {
        // Asks the window to open the soft keyboard when the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Assigned before focusTitleAndShowKeyboard, which uses it immediately.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        focusTitleAndShowKeyboard();
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.next)
    void onNextClicked() {
        // Repeats the check behind Next's enabled state; the dialog stays open after the activity
        // starts.
        if (!TextUtils.isEmpty(topicDraft.getTitle())) {
            startActivity(PostTopicActivity.createIntent(getContext(), topicDraft));
        }
    }

    private void focusTitleAndShowKeyboard() {
        editTitleView.requestFocus();
        inputMethodManager.showSoftInputFromInputMethod(editTitleView.getWindowToken(), InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editTitleView.getWindowToken(), 0);
        editTitleView.clearFocus();
    }

    /**
     * A fixed tag names this dialog in the fragment manager.
     */
    public void showDialog(FragmentManager fragmentManager) {
        super.show(fragmentManager, "PostTopicTitleDialogFragment");
    }

    public void dismissDialog() {
        // Skips dismiss when the fragment is not attached to an activity.
        if (isAdded()) {
            dismiss();
        }
    }

    public boolean isShowing() {
        // getDialog is null before onCreateDialog has run, so this reports false in that case.
        return getDialog() != null && getDialog().isShowing();
    }
}
