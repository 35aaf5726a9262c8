package me.evdezo.android.ui.topic;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.utils.WatchedTags;

import static org.junit.Assert.assertEquals;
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
}
