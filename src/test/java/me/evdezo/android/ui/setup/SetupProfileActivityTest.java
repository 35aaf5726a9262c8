/*
 * Tests first-run profile setup: after start, the screen offers a random four-katakana nickname;
 * the tests then choose an icon and build a nickname on the key pad. Saving must reach the
 * server's __user record, the enter button must stay off without an icon, and the pad must keep to
 * four characters.
 */
package me.evdezo.android.ui.setup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.R;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.profile.EditNicknameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class SetupProfileActivityTest extends AppTest {
    private String boxes() {
        // Reads the nickname boxes as the screen text before おまかせ, with spaces and bars removed.
        return screen().substring(0, screen().indexOf("おまかせ")).replaceAll("[ |]", "");
    }

    @Test
    public void setupSavesTheChosenIconAndNickname() throws Exception {
        host.launch();
        host.settle(1500);
        steps("tap start_button");
        assertTrue(screen().matches("アイコンを変更 \\| [ァ-ン]{4} \\| ニックネームを変更 \\| はじめる"));
        steps("tap change_icon", "item grid 2", "tap change_nickname", "tap key4", "tap key4", "tap key4", "tap key4",
                "tap key5", "tap key2", "tap key2", "tap key1", "tap submit_button");
        assertEquals("タキア", boxes());
        assertTrue(host.top() instanceof EditNicknameActivity);
        steps("tap key3", "tap submit_button");
        // The fourth character lets submit return to setup with the new nickname.
        assertEquals("アイコンを変更 | タキアサ | ニックネームを変更 | はじめる", screen());
        steps("tap enter_button");
        assertTrue(host.top() instanceof HomeActivity);
        JsonObject user = new JsonParser().parse(Servers.get("__user")).getAsJsonObject();
        assertEquals("タキアサ", user.get("name").getAsString());
        // Grid item 2 is the third icon, hence face3.png.
        assertTrue(user.get("face_picture_url").getAsString().endsWith("/face3.png"));
    }

    /** Without an icon (the settings call is refused) the enter button stays off. */
    @Test
    public void enterStaysOffUntilAnIconArrives() throws Exception {
        host.launch();
        host.settle(1500);
        // The server is set to refuse the user call before the activity is built, so no icon
        // arrives.
        steps("tap start_button", "server __user?status=banned");
        // The activity is built directly with a null argument and given time to finish its calls.
        SetupProfileActivity a = Robolectric.buildActivity(SetupProfileActivity.class, SetupProfileActivity.createIntent(host.app, null)).setup().get();
        host.settle(1000);
        assertFalse(a.findViewById(R.id.enter_button).isEnabled());
    }

    @Test
    public void keyboardKeepsFourCharactersCyclesAndConverts() throws Exception {
        host.launch();
        host.settle(1500);
        steps("tap start_button", "tap change_nickname", "tap key4", "tap key4", "tap key4", "tap key4", "tap key4");
        // Five taps on key4 leave the boxes empty, and submit stays disabled.
        assertEquals("", boxes());
        assertFalse(host.find("submit_button").isEnabled());
        steps("tap key5", "tap key5", "tap key5", "tap key1", "tap key8", "tap key1", "tap key7", "tap key12");
        assertEquals("ツアアバ", boxes());
        steps("tap key3");
        // With four characters held, key3 changes the last one instead of adding a fifth.
        assertEquals("ツアアサ", boxes());
        steps("tap random_button");
        // The random button fills all four boxes with katakana, which enables submit.
        assertTrue(boxes().matches("[ァ-ン]{4}"));
        assertTrue(host.find("submit_button").isEnabled());
    }
}
