/*
 * Drives Home through the step player and reads its views directly. signUp waits for the Top page,
 * home also closes the first tutorial, and post creates topics on the server through the app's own
 * API client. page, rows, tabs and dialogs turn the screen into text or counts that the tests
 * compare. Every test starts as a new user, beforeApp turns the feed ads off, and relaunch
 * restarts the app and lets it settle so that start-up dialogs and reloads can be checked.
 */
package me.evdezo.android.ui.home;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.TopicDraft;
import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.data.model.json.TopicRequest;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeActivityTest extends AppTest {
    /**
     * The tab strip of a new user, checked again after a drag that must leave it unchanged.
     */
    private static final String TABS = "トップ | 音楽 | 映画 | グルメ | アニメ | 雑談 | カテゴリ編集";

    /** Signs up and waits (on a slow machine) until the Top page shows its first rows. */
    @Override
    protected android.app.Activity signUp() throws Exception {
        super.signUp();
        // The loop runs at most 20 settles of 500 each and stops early once page() no longer
        // returns the empty string.
        for (int i = 0; i < 20 && page().isEmpty(); i++) host.settle(500);
        return host.top();
    }

    /** A new user on Home with the open-topic tutorial closed. */
    private void home() throws Exception {
        signUp();
        steps("tap tutorial_dialog_close_button");
    }

    /** The user posts count topics in 音楽 (147), titled 曲1..曲count: each is followed and just talked. */
    private void post(int count) {
        // Each createTopic call is blocked on with toBlocking().first(), so all count topics exist
        // on the server before the next step runs. For example, post(35) makes 曲1 to 曲35, and the
        // newest, 曲35, heads the lists afterwards.
        for (int i = 1; i <= count; i++) {
            TopicDraft draft = new TopicDraft();
            draft.setTitle("曲" + i);
            draft.setCategoryId(147);
            ApiClient.getService(host.app).createTopic(new TopicRequest(draft)).toBlocking().first();
        }
    }

    private String tabs() {
        return Host.texts(host.top().findViewById(R.id.tabs));
    }

    @Override
    protected void beforeApp() {
        Servers.get("__ads?on=false"); // no NAST ad in the feeds' texts
    }

    /** Texts of the pager page on screen. */
    private String page() {
        // The pager also keeps the pages beside the current one as children, so the page on screen
        // is the child whose left edge equals the pager's scroll offset. When no child matches,
        // for instance before anything is laid out, the method returns the empty string, which
        // signUp's loop waits on.
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return Host.texts(pager.getChildAt(i));
        }
        return "";
    }

    private void assertPage(String start) {
        assertTrue(page(), page().startsWith(start));
    }

    /** The list's rows but the in-feed ad's (an AdMob ad gets a row too, empty here). */
    private int rows() {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) host.find("list")).getAdapter();
        int rows = 0;
        // View type 4 is the in-feed ad row, so an adapter of 32 items that holds one ad counts
        // 31.
        for (int i = 0; i < adapter.getItemCount(); i++) if (!(adapter.getItemViewType(i) == 4)) rows++;
        return rows;
    }

    /** Taps the heart of the Top row at position. */
    private void heart(int position) {
        RecyclerView list = (RecyclerView) host.find("list");
        // The row is scrolled to and laid out first, because findViewHolderForAdapterPosition only
        // finds a holder that is currently laid out and returns null otherwise.
        list.scrollToPosition(position);
        host.settle(300);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.heart).performClick();
        host.settle(800);
    }

    private List<String> dialogs() {
        List<String> texts = new ArrayList<>();
        // ShadowDialog lists every dialog shown in this test, closed ones too, so only the dialogs
        // still showing are turned into text.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts.add(Host.texts(d.getWindow().getDecorView()));
        return texts;
    }

    private void relaunch() {
        host.launch();
        host.settle(1500);
    }

    @Test
    public void homeShowsTabsPerFollowedCategoryAndItsButtonsOpenTheirScreens() throws Exception {
        signUp();
        // A new install gets the image-only open-topic tutorial, and no release note.
        assertEquals(1, dialogs().size());
        assertTrue(host.find("tutorial_image").isShown());
        assertFalse(host.find("tutorial_dialog_close_button").getRootView().findViewById(R.id.tutorial_dialog_text).isShown());
        steps("tap tutorial_dialog_close_button");
        assertEquals(TABS, tabs());
        assertPage("ハルモからのおすすめトピック | どこでもシアター：ドラマ先行配信");
        String[][] menus = {{"notification", "InformationActivity"}, {"search", "SearchActivity"}, {"profile", "ProfileActivity"}};
        for (String[] menu : menus) {
            steps("menu " + menu[0]);
            assertEquals(menu[1], host.top().getClass().getSimpleName());
            // Some screens open over others, so back is pressed up to three times, stopping as
            // soon as Home is on top, before the next menu is tried.
            for (int i = 0; i < 3 && !(host.top() instanceof HomeActivity); i++) steps("back");
        }
        steps("tap floating_action_button");
        // The title dialog is a fragment, so it is found by its tag in the activity's support
        // fragment manager.
        PostTopicTitleDialogFragment title = (PostTopicTitleDialogFragment) ((FragmentActivity) host.top())
                .getSupportFragmentManager().findFragmentByTag("PostTopicTitleDialogFragment");
        assertTrue(title.isShowing());
    }

    @Test
    public void topListsFollowedTopicsWithNewTalkThenRecommendedPageByPage() throws Exception {
        home();
        post(35);
        steps("pull swipe_refresh_layout");
        // After the pull, the Top list's first page holds 31 rows with the ad row left out, and
        // the newest post, 曲35, comes first under the header.
        assertEquals(31, rows());
        assertPage("コメントがあった♡トピック | 曲35 | 0 | 1 | 曲34");
        // Seven scrolls to the end let the list grow to 46 rows.
        steps("scroll list", "scroll list", "scroll list", "scroll list", "scroll list", "scroll list", "scroll list");
        assertEquals(31 + 5 + 1 + 9, rows());
        // The topic opened and read leaves the list; the 34 never opened keep their new-talk mark on a reload.
        ((RecyclerView) host.find("list")).scrollToPosition(0);
        // item list 1 opens the first topic under the header. Coming back removes that row, so the
        // count drops by one.
        steps("item list 1", "back");
        assertEquals(31 + 5 + 1 + 9 - 1, rows());
        // A fresh pull loads the first page again, so the count is back to 31 and 曲34 now leads.
        steps("pull swipe_refresh_layout");
        assertEquals(31, rows());
        assertPage("コメントがあった♡トピック | 曲34 | 0 | 1");
    }

    @Test
    @Config(qualifiers = "h1200dp") // the in-feed ad row may push the next section below a small screen
    public void lastReadTopicLeavesAnAllReadRowWhoseHeaderGoesAfterThreeSeconds() throws Exception {
        home();
        // A heart on the Top row at position 2 puts that topic under the first header once the
        // list is pulled.
        heart(2);
        steps("pull swipe_refresh_layout");
        assertPage("コメントがあった♡トピック | 行ってよかった旅行先 | 1 | 2 | 旅行 | ハルモからのおすすめトピック");
        // Reading the only listed topic and going back replaces it with the all-read row. Waiting
        // 4000, longer than the three seconds in the test's name, then removes that header and its
        // row.
        steps("item list 1", "back");
        assertPage("コメントがあった♡トピック | すべて既読です | ハルモからのおすすめトピック");
        steps("wait 4000");
        assertPage("ハルモからのおすすめトピック");
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void categoryTabPagesByThirtyAlsoWhenReloadedAfterLeavingHome() throws Exception {
        home();
        post(35);
        // The category tab loads 30 rows per page, and six scrolls to the end reach 36.
        steps("tap 音楽", "pull swipe_refresh_layout");
        assertEquals(30, rows());
        steps("scroll list", "scroll list", "scroll list", "scroll list", "scroll list", "scroll list");
        assertEquals(36, rows());
        // Leaving Home and coming back reloads the tab from its first page.
        steps("item list 0", "back", "tap 映画", "tap 音楽");
        assertPage("曲35 | 0 | 1");
        assertEquals(30, rows());
        steps("scroll list", "scroll list", "scroll list", "scroll list", "scroll list", "scroll list");
        assertEquals(36, rows());
    }

    @Test
    public void categoriesAreReorderedByDragAndFollowedOnTheServerThenHomeRebuildsItsTabs() throws Exception {
        home();
        // The first drag, row 0 to 2, leaves the tabs as they were. The second drag, row 1 to 3,
        // moves 音楽 from the first category place to the third.
        steps("tap カテゴリ編集", "drag list 0 2");
        assertEquals(TABS, tabs());
        steps("drag list 1 3");
        assertEquals("トップ | 映画 | グルメ | 音楽 | アニメ | 雑談 | カテゴリ編集", tabs());
        // Hawk stores the order place by place. The key suffix 2 holds id 147, 音楽, which is its
        // place counted from 0 among the tabs between トップ and the editor tab.
        assertEquals(Integer.valueOf(147), Hawk.get("cached_categories_sequence_2"));
        steps("tap 音楽");
        assertEquals("最近聴いているロックバンド | 1 | 2 | ロック", page());
        // The new order is kept across a restart.
        relaunch();
        assertEquals("トップ | 映画 | グルメ | 音楽 | アニメ | 雑談 | カテゴリ編集", tabs());
        // The editor: follow アート (first unfollowed, row 6), unfollow 映画 (row 1), then back to a rebuilt Home.
        steps("tap カテゴリ編集", "item list 6");
        assertEquals("EditCategoryActivity", host.top().getClass().getSimpleName());
        steps("item list 6", "item list 1", "back");
        assertEquals("トップ | グルメ | 音楽 | アニメ | 雑談 | アート | カテゴリ編集", tabs());
        List<String> followed = new ArrayList<>();
        // The followed list is read back from the server with a blocking call, so this assert
        // checks what the server stored, not the tabs; the list keeps the server's order.
        for (Category c : ApiClient.getService(host.app).getMyCategories().toBlocking().first().getResources().getCategories()) {
            if (c.getFollowed()) followed.add(c.getName());
        }
        assertEquals("[アート, 音楽, グルメ, アニメ, 雑談]", followed.toString());
    }

    @Test
    public void editorTapAfterADragTogglesTheCategoryOfThatRow() throws Exception {
        home();
        // The editor: drag 音楽 (row 1) below グルメ (row 3), then tap it to unfollow it.
        steps("tap カテゴリ編集", "item list 6", "drag list 1 3", "item list 3");
        List<String> followed = new ArrayList<>();
        for (Category c : ApiClient.getService(host.app).getMyCategories().toBlocking().first().getResources().getCategories()) {
            if (c.getFollowed()) followed.add(c.getName());
        }
        assertFalse(followed.toString(), followed.contains("音楽"));
        assertTrue(followed.toString(), followed.contains("グルメ"));
    }

    @Test
    public void levelUpPopupAndReleaseNoteShowOnceOnHomeStart() throws Exception {
        home();
        post(35);
        relaunch();
        // 35 topics posted and followed: 70 points, level 5 at once, shown a single time.
        assertEquals(1, dialogs().size());
        assertTrue(dialogs().get(0), dialogs().get(0).contains("熱心") && dialogs().get(0).contains("レベルアップ！"));
        steps("tap ok_button");
        relaunch();
        // A second relaunch shows no dialog, so the level-up popup appears only once.
        assertEquals(0, dialogs().size());
        // A patch update (4.2.0) shows no release note; an update from 4.1 to this 4.2.5 shows it once.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("version_cache", 420)
                .putString("version_name_cache", "4.2.0").commit();
        relaunch();
        assertEquals(0, dialogs().size());
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("version_cache", 410)
                .putString("version_name_cache", "4.1.0").commit();
        relaunch();
        // The only open dialog is the release note, shown as its title, its text and its OK
        // button.
        assertEquals("[バージョン4.2.5 | どこでもシアターのコメントが見やすくなりました。 | OK]", dialogs().toString());
        steps("dialog OK");
        // Once OK has been tapped, a relaunch no longer shows the release note.
        relaunch();
        assertEquals(0, dialogs().size());
    }

    @Test
    public void heartTagTutorialComesOnTheThirdHeartAndOnlyOnce() throws Exception {
        home();
        // Hearts go on rows 1 to 4, and only the third one brings the tag tutorial. After a
        // relaunch the tutorial stays gone.
        for (int i = 1; i <= 4; i++) {
            heart(i);
            assertEquals(i == 3 ? 1 : 0, dialogs().size());
            if (i == 3) {
                assertEquals("タグをハートすると、好きな話題が集まります", ((android.widget.TextView) host.find("tutorial_dialog_text")).getText().toString());
                steps("tap tutorial_dialog_close_button");
            }
        }
        relaunch();
        assertEquals(0, dialogs().size());
    }
}
