/*
 * Robolectric tests of the Wowow lottery as seen from home: each test puts the fake server into an
 * active lottery, with or without a winner parameter, before signing up. The tests then check what
 * the home screen lists, what WowowManager keeps as its topic ids and eligibility, and which
 * activity a topic row or topic id leads to.
 */
package me.evdezo.android.ui.home.wowow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.ui.wowow.WowowManager;
import me.evdezo.android.ui.wowow.WowowTopicActivity;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class WowowTopicFragmentTest extends AppTest {
    @Test
    public void winnerSeesThePreviewTopicsAndOpensOne() throws Exception {
        // Set before signUp, so the lottery state is already in place when the new user first
        // reaches the server.
        Servers.get("__wowow?active=true&winner=10001");
        signUp();
        steps("tap どこでもシアター");
        assertTrue(screen(), screen().startsWith("どこでもシアター | トップ |"));
        assertTrue(screen(), screen().contains("どこでもシアター：ドラマ先行配信 | 1 | SF映画の名作を挙げよう | 1"));
        WowowManager manager = WowowManager.getInstance(host.app);
        // getTopics keeps both ids in the order given, while getActiveTopics narrows them to topic
        // 9 only.
        assertEquals(Arrays.asList(9, 7), manager.getTopics());
        assertEquals(Arrays.asList(9), manager.getActiveTopics());
        // The first row of the list opens WowowTopicActivity, not the plain topic screen.
        steps("item list 0");
        assertTrue(host.top() instanceof WowowTopicActivity);
        steps("back");
    }

    @Test
    public void refusedUserGetsTheFailureDialogAndPlainTopics() throws Exception {
        // The lottery is active but no winner parameter is passed, so sign-up is expected to end
        // in the failure dialog.
        Servers.get("__wowow?active=true");
        signUp();
        assertEquals("ログインできませんでした", Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split(" \\| ")[0]);
        steps("tap ok_button");
        assertFalse(screen(), screen().contains("どこでもシアター |"));
        // After the refusal the manager reports the user as not eligible, and the Wowow section is
        // absent from home.
        assertFalse(WowowManager.getInstance(host.app).isLotteryEligible());
        // Topic 9, a preview topic for winners, still resolves to the plain TopicActivity for this
        // user.
        assertEquals(TopicActivity.class.getName(), TopicActivity.intentForTopicId(host.app, 9).getComponent().getClassName());
    }
}
