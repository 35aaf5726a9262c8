/*
 * Shows a banned account a single centred message and nothing else: onCreate builds one TextView
 * in code and makes it the whole content view, and newIntent returns the Intent other screens use
 * to open it.
 */
package me.evdezo.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import me.evdezo.android.R;
import me.evdezo.android.ui.common.BaseActivity;

// The screen a banned account sees: one message, nothing else.
public class AccountBannedActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AccountBannedActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(R.string.account_banned_message);
        setContentView(messageView);
    }
}
