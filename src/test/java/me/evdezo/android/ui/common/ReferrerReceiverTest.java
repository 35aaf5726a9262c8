/*
 * Sends install-referrer links before sign-up and checks that the app holds them until setup is
 * done and then opens their target. A tag link opens that tag's topic list. A link whose tag id is
 * not a number is ignored, so the search link after it opens the search screen with its
 * percent-encoded word decoded.
 */
package me.evdezo.android.ui.common;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.ui.search.SearchActivity;
import me.evdezo.android.ui.topic.TagTopicsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReferrerReceiverTest extends AppTest {
    @Test
    public void referrerTagBeforeSignUpOpensTheTagAfterSetup() throws Exception {
        host.launch();
        host.settle(1500);
        steps("referrer media1/open/tag/1005", "tap start_button", "tap enter_button");
        assertEquals(TagTopicsActivity.class, host.top().getClass());
        assertTrue(screen(), screen().contains("猫のかわいい瞬間"));
    }

    @Test
    public void aBadTagIdIsDroppedAndTheSearchWordDecoded() throws Exception {
        host.launch();
        host.settle(1500);
        steps("referrer m/open/tag/abc", "referrer m/search/topics/%E4%BD%9C%E5%93%81", "tap start_button", "tap enter_button");
        assertEquals(SearchActivity.class, host.top().getClass());
        assertTrue(screen(), screen().startsWith("作品 | トピック | タグ | SF映画の名作を挙げよう"));
    }
}
