/*
 * Lists three settings rows built from string resources and opens a screen for the tapped row. The
 * analytics tracker logs the take-over row before its screen opens and logs the Up button before
 * the activity finishes.
 */
package me.evdezo.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import me.evdezo.android.R;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.ui.profile.EditProfileActivity;
import me.evdezo.android.utils.AnalyticsTracker;

// Settings hub opened from My page: profile, notification settings and the take-over code.
public class SettingsActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar can be absent under some themes, so the Up arrow is enabled only when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView list = new ListView(this);
        // Giving the code-built list the id R.id.list lets it be found by that id like a
        // layout-inflated list.
        list.setId(R.id.list);
        setContentView(list);
        // The order of these strings fixes the positions the click switch relies on: 0 edit
        // profile, 1 notifications, 2 take-over code.
        String[] entries = {getString(R.string.settings_edit_profile), getString(R.string.settings_notification),
                getString(R.string.label_migration_issue)};
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        startActivity(EditProfileActivity.createIntent(SettingsActivity.this));
                        break;
                    case 1:
                        startActivity(SettingsNotificationActivity.createIntent(SettingsActivity.this));
                        break;
                    // Every position other than 0 and 1 lands here, so a new row added to entries
                    // would also open the migration screen unless the switch gains a case.
                    default:
                        AnalyticsTracker.getInstance().trackMigrationPrepareTapped();
                        startActivity(UserMigrationPrepareActivity.createIntent(SettingsActivity.this));
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here; any other menu item goes to the superclass, which
        // reports whether it consumed it.
        if (item.getItemId() == android.R.id.home) {
            AnalyticsTracker.getInstance().trackBack();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
