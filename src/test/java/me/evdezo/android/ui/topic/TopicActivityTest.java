/*
 * Exercises the topic screen against the local servers: paging of talks, the header image and its
 * accent colour, opening from a push, topic and tag hearts whose counts change at once and roll
 * back, replies, and the topic and talk menus. Helpers open a topic by deep link, count list rows
 * and read topics back over the API, so each test checks both what is drawn and what the server
 * stored. After Servers.reset the next heart request is expected to fail, which is how the
 * rollback paths are reached.
 */
package me.evdezo.android.ui.topic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicDraft;
import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.data.model.cache.CountRecordStore;
import me.evdezo.android.data.model.json.TopicRequest;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.home.HomeActivity;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicActivityTest extends AppTest {
    /** Opens the topic as its deep link does. */
    private TopicActivity open(int topicId) throws Exception {
        steps("deeplink exampleapp://open/topic/" + topicId, "wait 1500");
        // The cast expects TopicActivity on top after the wait; a topic that is gone still opens
        // it, as the last test shows.
        return (TopicActivity) host.top();
    }

    private int count(TopicActivity a) {
        return ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    private EvdezoApi api() {
        return ApiClient.getService(host.app);
    }

    private JsonTopic topic(int id) {
        return api().getTopic(id).toBlocking().single().getResources().getTopic();
    }

    private String counts() {
        return me.evdezo.android.host.Host.texts(host.find("love_container"));
    }

    @Test
    public void readsTopicThenPagesTalksByTwenty() throws Exception {
        signUp();
        TopicActivity a = open(4);
        String s = screen();
        for (String t : new String[]{"休日の過ごし方", "22", "雑談", "カフェ", "タグを追加", "カフェ巡りが好きな人いますか？"}) assertTrue(t, s.contains(t));
        // One header row plus the first page of 20 talks.
        assertEquals(1 + 20, count(a));
        assertEquals(Integer.valueOf(0), CountRecordStore.getInstance().findRecentCount(5));
        // Scrolls at most 14 times until the oldest talk shows; the topic has 22 talks, so the
        // second page adds 2 and the list ends with one more row, 1 + 22 + 1.
        for (int i = 0; i < 14 && !screen().contains("おすすめのカフェ1軒目"); i++) steps("scroll list");
        assertEquals(1 + 22 + 1, count(a));
    }

    /** The header image goes through its postprocessor: it is drawn, and its vibrant colour is the accent of who hearted it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerImageIsDrawnAndGivesItsAccentColour() throws Exception {
        signUp();
        open(2);
        Bitmap picture = BitmapFactory.decodeStream(new URL(topic(2).getTitlePictureUrl()).openStream());
        View image = host.find("topic_image");
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // The second draw, after 500 ms of settling, is the one read, once the fade has finished.
        image.draw(new Canvas(shown)); // the first frame starts the fade-in
        host.settle(500);
        image.draw(new Canvas(shown));
        assertEquals(picture.getPixel(48, 48), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        steps("tap love_container", "wait 1000");
        // The accent is computed with Palette from the same decoded picture; 0 is the default for
        // no vibrant swatch, which the next line rules out.
        int accent = Palette.from(picture).generate().getVibrantColor(0);
        assertTrue(accent != 0);
        // After hearting, the title background is expected to take that colour.
        assertEquals(accent, ((ColorDrawable) host.find("topic_title").getBackground()).getColor());
    }

    @Test
    public void pushOpensTopicAtItsTalk() throws Exception {
        signUp();
        steps("push alert=新着コメント;type=new_talk_in_talked_thread;topic_id=4;talk_id=112", "open-notification", "wait 1500");
        assertTrue(host.top() instanceof TopicActivity);
        // The payload names topic 4 and talk 112, and the screen must show that talk's text.
        assertTrue(screen(), screen().contains("おすすめのカフェ12軒目"));
    }

    @Test
    public void heartChangesCountAtOnceAndRollsBackOnError() throws Exception {
        signUp();
        open(4);
        // counts reads the love container as talks, then hearts: 22 talks and 1 heart.
        assertEquals("22 | 1", counts());
        steps("tap heart");
        assertEquals("22 | 2", counts());
        assertTrue(topic(4).getFollowed());
        steps("tap heart");
        assertEquals("22 | 1", counts());
        assertFalse(topic(4).getFollowed());
        // After Servers.reset the click still bumps the count at once; the failing request then
        // puts it back to 1 within the settle.
        Servers.reset();
        host.find("heart").performClick();
        assertEquals("22 | 2", counts());
        host.settle(800);
        assertEquals("22 | 1", counts());
    }

    @Test
    public void repliesAndTalkHearts() throws Exception {
        signUp();
        open(1);
        steps("scroll list", "tap heart_view");
        assertTrue(screen().contains("味噌ラーメンも捨てがたい | 2"));
        // Talk 2 must then list two liking users on the server, matching the 2 on screen.
        assertTrue(api().getTalks("2").toBlocking().single().getResources().getTalks().get(0).getLikedUserIds().size() == 2);
        steps("tap reply_button");
        // Reply opens the reply list; back must return to the talk list rather than leave the
        // topic.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.reply_list).getVisibility());
        steps("back");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.swipe_refresh_layout).getVisibility());
        steps("tap reply_button", "type edit_talk 私もです", "tap talk_post_button", "wait 800");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.swipe_refresh_layout).getVisibility());
        // The reply is expected under わかります！ with the signed-up user's name.
        assertTrue(screen(), screen().contains("わかります！ | " + me.evdezo.android.data.model.cache.SessionManager.getInstance(host.app).getUser().getName()));
    }

    /** Scrolls the talk list so that the row at the position is at its top. */
    private void toTop(int position) {
        ((android.support.v7.widget.LinearLayoutManager) ((RecyclerView) host.find("list")).getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // The settle lets the new layout apply, so the next tap on menu hits the row now at the
        // top.
        host.settle(300);
    }

    @Test
    public void deletesOwnTalkReportsOneAndBlocksAnAuthor() throws Exception {
        signUp();
        open(1);
        steps("type edit_talk 豚骨派です", "tap talk_post_button", "wait 800", "tap menu");
        steps("menu menu_delete_comment");
        assertFalse(screen().contains("豚骨派です"));
        // Deleting the own talk leaves topic 1 with its 3 seed talks.
        assertEquals(3, topic(1).getTalksCount());
        toTop(2); // ミカコ's talk
        steps("tap menu", "menu menu_report_comment", "dialog positive");
        assertFalse(screen().contains("わかります！"));
        toTop(1); // ユウキ's talk
        steps("tap menu", "menu menu_block_user");
        assertEquals("ブロックしました", ShadowToast.getTextOfLatestToast());
        // Reopening topic 1 from its link loads the talks again, so the reported and blocked talks
        // must be absent from fresh data.
        steps("back", "deeplink exampleapp://open/topic/1", "wait 1500");
        ((android.support.v7.widget.RecyclerView) host.find("list")).scrollToPosition(1); // the first talk below the header
        host.settle(300);
        String s = screen();
        // Only the first talk remains: the reported talk and the blocked author's talk are gone.
        assertTrue(s, s.contains("醤油ラーメンが一番好きです") && !s.contains("味噌") && !s.contains("わかります"));
    }

    private static Menu menu(TopicActivity a) {
        // A MenuBuilder lets the test create and prepare the options menu directly and read item
        // visibility.
        Menu menu = new android.support.v7.view.menu.MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void topicMenuSharesReportsBlocksOwnerAndDeletesOwnTopic() throws Exception {
        signUp();
        TopicActivity a = open(8);
        Menu menu = menu(a);
        // On another user's topic report is visible and delete hidden; on the user's own topic
        // below it is the reverse.
        assertTrue(menu.findItem(R.id.menu_report_topic).isVisible() && !menu.findItem(R.id.menu_delete_topic).isVisible());
        steps("menu menu_share_topic");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        steps("menu menu_report_topic", "dialog positive");
        assertEquals("通報しました", ShadowToast.getTextOfLatestToast());
        // Reporting closes the topic and returns to home, where the reported topic no longer
        // appears.
        assertTrue(host.top() instanceof HomeActivity);
        assertFalse(screen().contains("行ってよかった旅行先"));
        open(7);
        steps("menu menu_block_user", "dialog positive");
        assertEquals("ブロックしました", ShadowToast.getTextOfLatestToast());
        steps("back");
        assertFalse(screen().contains("SF映画の名作を挙げよう"));
        TopicDraft draft = new TopicDraft();
        draft.setTitle("自分のトピック");
        // The own topic is created straight over the API with only a title.
        int own = api().createTopic(new TopicRequest(draft)).toBlocking().single().getResources().getTopic().getId();
        a = open(own);
        menu = menu(a);
        assertTrue(!menu.findItem(R.id.menu_report_topic).isVisible() && menu.findItem(R.id.menu_delete_topic).isVisible());
        steps("menu menu_delete_topic", "dialog positive");
        assertEquals("トピックを削除しました", ShadowToast.getTextOfLatestToast());
        assertFalse(topic(own).isAlive());
    }

    private static void tapTagHeart(TopicActivity a) {
        ((ViewGroup) a.findViewById(R.id.tag_container)).getChildAt(0).findViewById(R.id.heart).performClick();
    }

    @Test
    public void tagHeartLovesTagAndRollsBackOnError() throws Exception {
        signUp();
        TopicActivity a = open(4);
        // Tag index 1 of the intent's topic is the tag with id 1006, whose heart is the first
        // child of tag_container, and the test reads its followed flag off this object.
        TopicTag cafe = ((Topic) a.getIntent().getSerializableExtra("topic")).getTags().get(1);
        tapTagHeart(a);
        host.settle(800);
        assertTrue(cafe.isFollowed());
        assertEquals(1006, api().getMyFollowedTags().toBlocking().single().getResources().getTags().get(0).getId());
        tapTagHeart(a);
        host.settle(800);
        assertTrue(api().getMyFollowedTags().toBlocking().single().getResources().getTags().isEmpty());
        Servers.reset();
        tapTagHeart(a);
        // The flag flips at once even though the request fails, then reverts after settling.
        assertTrue(cafe.isFollowed());
        host.settle(800);
        assertFalse(cafe.isFollowed());
    }

    /** A link to a topic that is gone: its report and block items do nothing while no topic is shown. */
    @Test
    public void menuOfAGoneTopicDoesNothing() throws Exception {
        signUp();
        TopicActivity a = open(999);
        steps("menu menu_report_topic", "menu menu_block_user");
        // With no topic loaded, both items must leave the same activity on top and not finishing.
        assertTrue(host.top() == a && !a.isFinishing());
    }
}
