/*
 * Drives the app through the host as a signed-up user, fires deep links and checks which activity
 * ends on top and what it shows. Each assertTrue passes screen() as its message, so a failure
 * prints the whole visible text.
 */
package me.evdezo.android;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.search.SearchActivity;
import me.evdezo.android.ui.topic.TagTopicsActivity;
import me.evdezo.android.ui.topic.TopicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeepLinkActivityTest extends AppTest {
    @Test
    public void linksOpenTheirScreensWithTheLinkValues() throws Exception {
        signUp();
        // A tag link opens that tag's topic list, showing the tag name, topic count and topic
        // title.
        steps("deeplink evdezo://open/tag/1005");
        assertEquals(TagTopicsActivity.class, host.top().getClass());
        assertTrue(screen(), screen().contains("猫 | 1件のトピック | 猫のかわいい瞬間"));
        // The search link carries a percent-encoded word, which the search screen receives
        // decoded, with its result tabs and matches.
        steps("deeplink evdezo://search/topics/%E4%BD%9C%E5%93%81");
        assertEquals(SearchActivity.class, host.top().getClass());
        assertTrue(screen(), screen().startsWith("作品 | トピック | タグ | SF映画の名作を挙げよう | 1 | 1 | SF映画 | ジブリ作品で一番好きなのは？"));
        // A link with the exampleapp scheme also reaches the topic screen.
        steps("deeplink exampleapp://open/topic/3");
        assertEquals(TopicActivity.class, host.top().getClass());
        assertTrue(screen(), screen().contains("ジブリ作品で一番好きなのは？"));
    }

    @Test
    public void aBadTagIdGoesBackAndAColdStartGoesThroughMain() throws Exception {
        signUp();
        // A non-numeric tag id opens no tag screen, leaving Home on top.
        steps("deeplink evdezo://open/tag/abc");
        assertEquals(HomeActivity.class, host.top().getClass());
        SessionManager.getInstance(host.app).clearUser(); // a new process: the user is no longer in memory
        // The wait gives the cold-start path through the main screen time to restore the session
        // before checking the tag screen.
        steps("deeplink evdezo://open/tag/1003", "wait 1500");
        assertEquals(TagTopicsActivity.class, host.top().getClass());
        assertTrue(screen(), screen().contains("ジブリ | 1件のトピック"));
    }
}
