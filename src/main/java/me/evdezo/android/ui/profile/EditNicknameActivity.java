/*
 * Lets the user build a nickname of up to four characters with the katakana keyboard fragment and
 * returns it to the caller as an activity result. The fragment owns the text being typed and
 * reports each change through onTextChanged. updateNameViews copies that text into nickname and
 * shows one character per slot. The intent extra seeds the text on a fresh start, and the saved
 * nickname field seeds it after recreation. Submitting is possible only at exactly four
 * characters.
 */
package me.evdezo.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import icepick.Icepick;

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.NameGenerator;

public class EditNicknameActivity extends BaseActivity implements KatakanaKeyboardFragment.Listener {

    @Bind({R.id.name1, R.id.name2, R.id.name3, R.id.name4})
    List<TextView> nameViews;
    @Bind(R.id.submit_button)
    Button submitButton;

    /**
     * Holds the current text. It is null until onCreate fills it, unless saved state restored it
     * first.
     */
    String nickname;

    private KatakanaKeyboardFragment keyboardFragment;


    /**
     * Puts the starting nickname under the same extra key that onSubmitButtonClicked uses for its
     * result.
     */
    public static Intent createIntent(Context context, String nickname) {
        Intent intent = new Intent(context, EditNicknameActivity.class);
        intent.putExtra("extra_nickname", nickname);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_nickname);
        ButterKnife.bind(this);
        // Restores nickname before the null check below, so a recreated screen keeps the edited
        // text instead of rereading the intent extra.
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The keyboard is declared in the layout, so it can be looked up only after
        // setContentView.
        keyboardFragment = (KatakanaKeyboardFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_keyboard);
        if (nickname == null) {
            String _nickname = getIntent().getStringExtra("extra_nickname");
            if (TextUtils.isEmpty(_nickname)) {
                nickname = "";
            } else {
                // Longer values are cut to their first four characters; for example, a
                // six-character extra keeps only its first four.
                nickname = _nickname.substring(0, Math.min(4, _nickname.length()));
            }
        }
        // The selected slot is the next one to fill, capped at the last slot: "ab" selects index
        // 2, and a four-character name selects index 3.
        updateNameViews(nickname, Math.min(nickname.length(), 3));
        // Loads the text into the keyboard's buffer, which reports it back through onTextChanged
        // and redraws the slots again.
        keyboardFragment.setText(nickname);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            AnalyticsTracker.getInstance().trackBack();
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returns the text under the extra key the caller reads; updateNameViews enables this button
     * only when the text has four characters.
     */
    @OnClick(R.id.submit_button)
    void onSubmitButtonClicked() {
        AnalyticsTracker.getInstance().trackNicknameSubmitTapped();
        Intent intent = new Intent();
        intent.putExtra("extra_nickname", nickname);
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.random_button)
    void onRandomButtonClicked() {
        AnalyticsTracker.getInstance().trackNicknameRandomTapped();
        // Shows the generated name with the last slot selected, then hands nickname to the
        // keyboard. The keyboard trims it to four characters and reports back, so the slots and
        // nickname end up matching its buffer.
        updateNameViews(NameGenerator.generate(), 3);
        keyboardFragment.setText(nickname);
    }

    /**
     * Called by the keyboard fragment after every edit; selectedIndex is the slot to highlight.
     */
    @Override
    public void onTextChanged(String text, int selectedIndex) {
        updateNameViews(text, selectedIndex);
    }


    /**
     * Stores name as the nickname and redraws the four slots, where slot i shows character i or
     * stays blank. For "ab" with selectedIndex 2, the slots read a, b, blank, blank, with the
     * third highlighted and submit disabled.
     */
    private void updateNameViews(String name, int selectedIndex) {
        nickname = name;

        int length = nickname.length();
        int count = nameViews.size();
        for (int i = 0; i < count; i++) {
            TextView view = nameViews.get(i);
            view.setText(i < length ? nickname.substring(i, i + 1) : "");
            view.setSelected(i == selectedIndex);
        }

        // Exactly four characters are required; any fewer leave submit disabled.
        submitButton.setEnabled(length == 4);
    }

}
