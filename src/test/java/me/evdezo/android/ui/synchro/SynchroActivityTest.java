/*
 * Drives sign-up through another user's profile screen and checks it against the backend: the
 * shared-topic section, the aura view and blocking. A topic follow and a tag heart are set
 * straight over the server API with the session token before any UI step, so the synchro point
 * shown reflects them. Blocking is then checked by reopening the topic and comparing its row count
 * with the one taken before. The second test takes a user with nothing shared, where the point,
 * the aura and the shared section all stay empty.
 */
package me.evdezo.android.ui.synchro;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import me.evdezo.android.R;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.topic.TopicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class SynchroActivityTest extends AppTest {
    @Test
    public void authorsPageShowsSyncPointSharedTopicsFirstAndTagsAndBlocksTheAuthor() throws Exception {
        signUp();
        String token = SessionManager.getInstance(host.app).getAuthToken();
        Servers.call("PUT", "users/me/follow_topics/5", null, token);
        Servers.call("PUT", "users/me/follow_tags/1005?love_point=1", null, token);
        steps("tap 行ってよかった旅行先");
        // Row count is taken before the author is blocked, so the reopened topic can be expected
        // to have exactly one row fewer.
        int rows = ((RecyclerView) host.top().findViewById(R.id.list)).getAdapter().getItemCount();
        steps("item list 1");
        View aura = host.top().findViewById(R.id.aura_animation);
        String s = screen();
        assertTrue(s, s.startsWith("ミカコ | 5 | トピック | タグ | シンクロしたトピック | 猫のかわいい瞬間"));
        RecyclerView topics = (RecyclerView) host.top().findViewById(R.id.list);
        // Scrolling to row 4 brings the author's own-topics section into layout; the wait lets the
        // list settle before the screen is read again.
        topics.scrollToPosition(4);
        steps("wait 200");
        assertTrue(screen(), screen().contains("ミカコさんのトピック | ジブリ作品で一番好きなのは？"));
        assertTrue(s, s.endsWith("猫 | ラーメン"));
        // A non-zero point gives the aura a partial alpha and a running frame animation, while the
        // zero case in the second test expects alpha 0.
        assertEquals(0.28f, aura.getAlpha(), 0.001f);
        assertTrue(((AnimationDrawable) aura.getBackground()).isRunning());

        steps("menu menu_block_user", "dialog positive");
        assertEquals("ブロックしました", ShadowToast.getTextOfLatestToast());
        steps("back", "tap 行ってよかった旅行先");
        assertTrue(host.top() instanceof TopicActivity);
        RecyclerView talks = (RecyclerView) host.top().findViewById(R.id.list);
        assertEquals(rows - 1, talks.getAdapter().getItemCount());
        // The last remaining row is rows - 2 after one row is removed, so scrolling there shows
        // the end of the list, where the blocked author's talk would have been.
        talks.scrollToPosition(rows - 2);
        steps("wait 200");
        assertFalse(screen(), screen().contains("北海道がおすすめです"));
    }

    @Test
    public void withNothingSharedThePointIsZeroWithoutAuraAndOnlyTheirTopicsShow() throws Exception {
        signUp();
        steps("tap SF映画の名作を挙げよう", "item list 1");
        String s = screen();
        assertTrue(s, s.startsWith("タケシ | 0 | トピック | タグ | タケシさんのトピック | "));
        assertFalse(s, s.contains("シンクロしたトピック"));
        assertEquals(0f, host.top().findViewById(R.id.aura_animation).getAlpha(), 0f);
    }
}
