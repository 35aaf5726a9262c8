package me.evdezo.android.ui.topic;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.utils.WatchedTags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class TagTopicsActivityTest extends AppTest {
    @Test
    public void tagOfATopicShowsHeaderAndTopicsAndIsWatchedOnce() throws Exception {
        signUp();
        steps("tap SF映画の名作を挙げよう", "tap SF映画");
        assertTrue(host.top() instanceof TagTopicsActivity);
        assertEquals("エヴデゾ | SF映画 | 1件のトピック | SF映画の名作を挙げよう | 1 | 1 | SF映画", screen());
        steps("tap heart", "back", "tap SF映画", "back", "back");
        assertEquals(1, WatchedTags.getWatchedTags(host.app).size());
        // the tag tab of an empty search lists the watched tag, with the heart the server stored
        steps("menu search", "type search_src_text x");
        assertTrue(screen(), screen().endsWith("SF映画 | ハート 2 | トピック 1"));
    }

    /** A link to a tag that is gone: pulling to refresh leaves the screen as it is and stops the spinner. */
    @Test
    public void pullOnAGoneTagDoesNothing() throws Exception {
        signUp();
        steps("deeplink evdezo://open/tag/9999", "wait 1500", "pull swipe_refresh_layout", "wait 800");
        assertTrue(host.top() instanceof TagTopicsActivity);
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) host.find("swipe_refresh_layout")).isRefreshing());
    }
}
