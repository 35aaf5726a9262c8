/*
 * Tests account migration between installs: a code is issued on one install, app data is cleared,
 * and the code is entered on the fresh install. A wrong password must fail, the right one must
 * show the account and lock the fields, and confirming must sign in as the old user under a new
 * client id.
 */
package me.evdezo.android.ui.setup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.home.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserMigrationActivityTest extends AppTest {
    @Test
    public void aCodeIssuedOnOnePhoneTakesTheAccountOverOnAFreshOne() throws Exception {
        signUp();
        // Read before migration, to compare the name and id afterwards.
        JsonObject user = new JsonParser().parse(Servers.get("__user")).getAsJsonObject();
        String name = user.get("name").getAsString();
        steps("menu profile", "tap settings", "item list 2", "type migration_id mikako01", "type migration_pass secret99",
                "tap confirm_migration_key");
        // The issued screen shows the ID, the password and an expiry date in yyyy/MM/dd form.
        assertTrue(screen(), screen().matches("引き継ぎコードを発行しました \\| mikako01 \\| secret99 \\| 有効期限: \\d{4}/\\d{2}/\\d{2}まで \\| 設定画面を閉じる.*"));
        // The old client id is kept to show that the fresh install gets a different one.
        String oldClient = SessionManager.getInstance(host.app).getUserId();

        // clear-data and launch act as a fresh install; secret98 is wrong on purpose.
        steps("clear-data", "launch", "wait 1500", "tap migration_button", "type migration_id mikako01", "type migration_pass secret98",
                "tap confirm_button");
        assertEquals("引き継ぎに失敗しました", ShadowToast.getTextOfLatestToast());
        steps("type migration_pass secret99", "tap confirm_button");
        assertTrue(screen().contains("secret99 | " + name + " | このユーザーで引き継ぐ"));
        // Once the account is found, both fields are disabled so the code cannot be changed before
        // confirming.
        assertTrue(!host.find("migration_id").isEnabled() && !host.find("migration_pass").isEnabled());
        steps("tap confirm_button");
        assertTrue(host.top() instanceof HomeActivity);
        SessionManager session = SessionManager.getInstance(host.app);
        assertEquals(user.get("id").getAsInt(), session.getAppUserId());
        // The app user is the migrated account, while the client id is new.
        assertNotEquals(oldClient, session.getUserId());
        steps("menu profile");
        assertTrue(screen().startsWith(name + " | "));
    }
}
