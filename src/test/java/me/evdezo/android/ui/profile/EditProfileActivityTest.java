/*
 * Tests the profile editor reached from settings, reading the saved user straight from the fake
 * server's __user record. One test checks that 決定 is enabled only after a change and saves
 * nickname and icon. The other checks that back with unsaved changes asks first, and that back
 * with none leaves at once.
 */
package me.evdezo.android.ui.profile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditProfileActivityTest extends AppTest {
    private JsonObject user() {
        // Fetched afresh on each call, so it reflects the latest save.
        return new JsonParser().parse(Servers.get("__user")).getAsJsonObject();
    }

    @Test
    public void okSavesOnlyAChangedProfile() throws Exception {
        signUp();
        String name = user().get("name").getAsString();
        steps("menu profile", "tap settings", "item list 0");
        // With nothing changed, 決定 stays disabled.
        assertFalse(host.find("決定").isEnabled());
        // Grid item 5 is the sixth icon, which is why face6.png is expected below.
        steps("tap change_nickname", "tap key4", "tap key1", "tap submit_button", "tap change_icon", "item grid 5");
        assertTrue(host.find("決定").isEnabled());
        steps("tap 決定");
        assertTrue(host.top() instanceof SettingsActivity);
        // The two key taps leave the first three characters and end in ア; a name タキアサ would become
        // タキアア.
        String changed = name.substring(0, 3) + "ア";
        assertEquals(changed, user().get("name").getAsString());
        assertTrue(user().get("face_picture_url").getAsString().endsWith("/face6.png"));
        steps("back");
        assertTrue(screen().startsWith(changed + " | "));
    }

    @Test
    public void backWithChangesAsksBeforeDiscarding() throws Exception {
        signUp();
        String name = user().get("name").getAsString();
        // The random nickname is a change that is not yet saved, so back must stop at a dialog
        // rather than leave.
        steps("menu profile", "tap settings", "item list 0", "tap change_nickname", "tap random_button", "tap submit_button", "back");
        assertTrue(host.top() instanceof EditProfileActivity);
        // Cancel keeps the editor open with its changes.
        steps("dialog キャンセル");
        assertTrue(host.top() instanceof EditProfileActivity);
        steps("back", "dialog OK");
        assertTrue(host.top() instanceof SettingsActivity);
        // OK discards: the server still holds the old name.
        assertEquals(name, user().get("name").getAsString());
        // Reopened with no changes, back returns straight to settings.
        steps("item list 0", "back");
        assertTrue(host.top() instanceof SettingsActivity);
    }
}
