/*
 * Tests that push notification switches keep their state after the settings screen is closed and
 * reopened.
 */
package me.evdezo.android.ui.settings;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.R;
import me.evdezo.android.host.AppTest;

import static org.junit.Assert.assertEquals;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsNotificationActivityTest extends AppTest {
    /**
     * Lists each visible row's checkbox as on or off in row order, trimmed of the trailing space;
     * only rows currently attached as children are read.
     */
    private String checks() {
        ListView list = (ListView) host.find("settings_notification");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((CheckBox) list.getChildAt(i).findViewById(R.id.settings_notification_checked)).isChecked() ? "on " : "off ");
        }
        return out.toString().trim();
    }

    @Test
    public void aToggledPushSettingStaysAfterReopening() throws Exception {
        signUp();
        steps("menu profile", "tap settings", "item list 1");
        assertEquals("トピックやコメントへのいいね | 自分のトピックやフォロー中のトピックへのコメント | コメントした話題への返信 | エヴデゾ", screen());
        assertEquals("on on on", checks());
        // Tapping a row's text toggles its checkbox.
        steps("tap トピックやコメントへのいいね", "tap 自分のトピックやフォロー中のトピックへのコメント");
        assertEquals("off off on", checks());
        // Reopening must show the state saved before, not the defaults.
        steps("back", "item list 1");
        assertEquals("off off on", checks());
        // Tapping by the checkbox id toggles the first row, as on off on shows.
        steps("tap settings_notification_checked", "back", "item list 1");
        assertEquals("on off on", checks());
    }
}
