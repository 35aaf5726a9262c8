/*
 * Signs up, opens topic 1 by deep link and taps its love area. The love-users screen must list the
 * topic title, then each user who hearted it followed by their tags with counts. Tapping the first
 * row must open the synchro screen for that user.
 */
package me.evdezo.android.ui.users;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.ui.synchro.SynchroActivity;

import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicLoveUsersActivityTest extends AppTest {
    @Test
    public void listsWhoHeartedWithTheirTagsAndOpensThem() throws Exception {
        signUp();
        steps("deeplink exampleapp://open/topic/1", "wait 1500", "tap love_container", "wait 1500");
        assertTrue(host.top() instanceof TopicLoveUsersActivity);
        // Passing screen() as the message makes a failed match print the whole visible text, and
        // endsWith tolerates anything drawn above the list.
        assertTrue(screen(), screen().endsWith("好きなラーメン屋について語ろう | タケシ | SF映画 (0) | ロック (0) | ユウキ | ジブリ (0) | ゲーム実況 (0)"));
        steps("item list 0");
        assertTrue(host.top() instanceof SynchroActivity);
        assertTrue(screen().contains("タケシ"));
    }
}
