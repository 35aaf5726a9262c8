/*
 * Tests the user's own page: data is created through the API with the app user's token, then the
 * profile screen is checked for points, lists and their order, tags sorted by love point, and a
 * reload after a nickname edit. A second test checks every empty-list text for a new user.
 */
package me.evdezo.android.ui.profile;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileActivityTest extends AppTest {
    String call(String method, String path, String json) {
        // Uses the session's current token, so it must be called after signUp.
        return Servers.call(method, path, json, SessionManager.getInstance(host.app).getAuthToken()).toString();
    }

    @Test
    public void myPageShowsPointsTabsAndTagsByLovePointAndReloadsAfterEdit() throws Exception {
        signUp();
        String topic = call("POST", "users/me/topics", "{\"topic\":{\"title\":\"庭で育てるハーブ\",\"category_id\":327}}");
        // A response containing "topic":{"id":15,… yields 15, used to post comments to the new
        // topic.
        int id = Integer.parseInt(topic.replaceAll(".*\"topic\":\\{\"id\":(\\d+).*", "$1"));
        call("POST", "topics/" + id + "/talks", "{\"talk\":{\"text\":\"バジルが元気です\"}}");
        call("POST", "topics/" + id + "/talks", "{\"talk\":{\"text\":\"ミントは増えすぎる\"}}");
        call("PUT", "users/me/follow_topics/3", null);
        call("PUT", "users/me/follow_tags/1003?love_point=1", null);
        call("PUT", "users/me/follow_tags/1005?love_point=2", null);
        // Three tags with love points 1, 2 and 0, so their display order can be checked.
        call("PUT", "users/me/follow_tags/1001?love_point=0", null);
        steps("menu profile");
        String name = SessionManager.getInstance(host.app).getUser().getName();
        String s = screen();
        assertTrue(s, s.startsWith(name + " | 8 | 詳しく | ビギナー | 猫 | "));
        assertTrue(s, s.contains("ジブリ作品で一番好きなのは？") && s.contains("庭で育てるハーブ"));
        // The later comment, ミントは増えすぎる, is listed before the earlier one.
        assertTrue(s, s.indexOf("ミントは増えすぎる") < s.indexOf("バジルが元気です"));
        steps("tap タグ");
        s = screen();
        // The expected order 猫, ジブリ, ラーメン follows the love points 2, 1, 0 set above.
        assertTrue(s, s.indexOf("猫") < s.indexOf("ジブリ |") && s.indexOf("ジブリ |") < s.indexOf("ラーメン"));

        steps("tap settings");
        assertEquals("設定", host.top().getTitle().toString());
        // The settings list is the first child of the content view, and its first row is clicked
        // directly.
        ListView settings = (ListView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        settings.performItemClick(null, 0, 0);
        // After saving, back returns to the profile, which must show the new name rather than the
        // one loaded before.
        steps("wait 500", "tap change_nickname", "tap random_button", "tap submit_button", "menu ok", "wait 1000", "back");
        String renamed = SessionManager.getInstance(host.app).getUser().getName();
        assertFalse(renamed.equals(name));
        assertTrue(screen(), screen().startsWith(renamed + " | 8 |"));
    }

    @Test
    public void newUserSeesEveryEmptyText() throws Exception {
        signUp();
        steps("menu profile");
        assertEquals("ハートしたトピックはありません | 投稿したトピックはありません | 投稿したコメントはありません",
                screen().replaceAll(".*タグ \\| ", ""));
        steps("tap タグ");
        assertTrue(screen(), screen().endsWith("投稿したコメントはありません | ハートしたタグはありません"));
    }
}
