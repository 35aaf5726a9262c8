/*
 * Base for activities that records each back press with the analytics tracker, then runs the
 * normal back handling.
 */
package me.evdezo.android.ui.common;

import android.support.v7.app.AppCompatActivity;

import me.evdezo.android.utils.AnalyticsTracker;

public abstract class BaseActivity extends AppCompatActivity {

    @Override public void onBackPressed() {
        AnalyticsTracker.getInstance().trackBack();
        
        super.onBackPressed();
    }
}
