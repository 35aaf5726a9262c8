/*
 * Runs the video-preview topic screen end to end on the JVM through the AppTest helpers. steps()
 * feeds scripted taps, typing, waits, deep links and activity results to the app, host.top() is
 * the front activity, and screen() is its visible text, which assertions match as " | "-separated
 * entries. Most tests begin with open(), which turns the preview on with user 10001 as a winner,
 * signs up, enters a preview topic and hands back its player. Each test then checks a different
 * side: the player's current second from getSecond(), posted talks read back from the API, stats
 * beacons from the __stats path, or the resume point from the playback API.
 */
package me.evdezo.android.ui.wowow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.api.PlaybackApi;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class WowowTopicActivityTest extends AppTest {
    /** A lottery winner opens preview topic N of the WOWOW tab (0: on air, 1: starts in 3 days). */
    private VideoPlayerView open(int item) throws Exception {
        // The preview and its winner are set on the servers before signUp, so the account starts
        // in the state the preview screen expects.
        Servers.get("__wowow?active=true&winner=10001");
        signUp();
        // A tutorial dialog covers a freshly opened preview topic, and it has to be closed before
        // the player or talk box can be driven.
        steps("tap どこでもシアター", "item list " + item, "tap tutorial_dialog_close_button");
        // This is null if the front activity has no video_player view, for example when the tap
        // did not open the topic.
        return (VideoPlayerView) host.top().findViewById(R.id.video_player);
    }

    @Test
    public void playsSeeksByATalkAndPostsAtTheCurrentSecond() throws Exception {
        VideoPlayerView player = open(0);
        // The seeded talk is stamped 1:35, which is 60 + 35 = 95 seconds. Tapping its link must
        // therefore leave the player at second 95 or later.
        assertTrue(screen(), screen().contains("サクラ | 50分前 | この場面がいいですね | 1:35"));
        // A second above zero proves playback started on its own once the tutorial closed.
        assertTrue(player.getSecond() > 0);
        steps("tap link_button");
        assertTrue(player.getSecond() >= 95);
        steps("type edit_talk いい場面です");
        int second = player.getSecond();
        assertTrue(host.find("video_time_seek_bar").isShown());
        // "%2d:%02d" pads minutes to two characters, so second 97 gives " 1:37". The posted row
        // shows it without that leading space, which is why the later check trims it.
        assertEquals(String.format("%2d:%02d", second / 60, second % 60), ((TextView) host.find("attached_video_time")).getText().toString());
        steps("wait 1000");
        // An unchanged second after a full second of waiting shows that typing paused the player.
        assertEquals("paused while typing", second, player.getSecond());
        steps("tap talk_post_button");
        assertTrue(screen(), screen().contains("いい場面です | " + String.format("%2d:%02d", second / 60, second % 60).trim()));
    }

    /** A posted video talk shows the video's picture and plays it; the bar's menu reports the topic. */
    @Test
    public void videoTalkPlaysItsVideoAndTheTopicMenuIsOnTheBar() throws Exception {
        open(0);
        // The first video result is attached, and the waits give the search and the post time to
        // finish before the row is looked up.
        steps("type edit_talk 猫", "tap talk_attach_video_button", "wait 1000", "item list 0", "tap talk_post_button", "wait 1000");
        // The row is found by its visible link text; its parent is the talk row that holds
        // talk_image.
        View row = (View) host.find("youtube.com").getParent();
        // The check relies on the drawee controller's toString naming the image it was given, here
        // the high-resolution thumbnail.
        String shown = ((SimpleDraweeView) row.findViewById(R.id.talk_image)).getController().toString();
        assertTrue(shown, shown.contains("/static.example/yt/stubvid0002_high.png"));
        steps("tap youtube.com");
        assertEquals("stubvid0002", host.top().getIntent().getStringExtra("videoId"));
        steps("back");
        // Back returns to the topic screen, whose action bar must be showing so the report item in
        // its menu can be reached.
        assertTrue(((AppCompatActivity) host.top()).getSupportActionBar().isShowing());
        // Reporting asks for confirmation; only the positive button sends it, and the toast
        // confirms the report went through.
        steps("menu menu_report_topic", "dialog positive");
        assertEquals("通報しました", ShadowToast.getTextOfLatestToast());
    }

    /** The playback API logs in only the member ids that the lottery gave out: a user who won nothing gets no stream. */
    @Test
    public void memberIdThatTheLotteryDidNotGiveGetsNoStream() throws Exception {
        // No winner is named, so the account signed up below wins nothing on the server side.
        Servers.get("__wowow?active=true");
        signUp();
        steps("tap ok_button");
        // The local manager is filled in by hand so the app behaves as a winner. Member 910001 was
        // never issued by the lottery, so the playback login refuses it.
        WowowManager manager = WowowManager.getInstance(host.app); // as if the user had won
        manager.setSelectedByLottery(true);
        manager.setMemberId("910001");
        manager.saveVcmsUserId(710001);
        // Topics 9 and 7 become the local preview topics, which lets the deep link to topic 9 open
        // the player screen.
        manager.setTopics(java.util.Arrays.asList(9, 7));
        steps("deeplink exampleapp://open/topic/9", "wait 1500", "tap tutorial_dialog_close_button");
        assertEquals("動画URLが読み込めませんでした\nリロードしてみてください", ShadowToast.getTextOfLatestToast());
        assertFalse(((VideoPlayerView) host.top().findViewById(R.id.video_player)).isAuthorized());
    }

    /** A cropped gallery picture is posted with its crop; one removed before posting is not posted. */
    @Test
    public void galleryPictureKeepsItsCropAndARemovedOneIsNotPosted() throws Exception {
        open(0);
        // The topic id is taken from the launching intent so the posted talks can be read back
        // from the API afterwards.
        int topicId = ((Topic) host.top().getIntent().getSerializableExtra("topic")).getId();
        // This step answers the picker's activity result with OK and a file URI in the app cache.
        String picture = "result OK " + Uri.fromFile(new File(host.app.getCacheDir(), "scene.jpg"));
        steps("type edit_talk この場面", "press talk_attach_image_button", "tap popup_image_upload", picture, "wait 1000",
                "menu ok", "tap talk_post_button", "wait 1000");
        // The same picture is attached again and then removed after confirming the dialog, so this
        // talk must go out without a picture.
        steps("type edit_talk 写真なし", "press talk_attach_image_button", "tap popup_image_upload", picture, "wait 1000",
                "menu ok", "tap remove_talk_attachment", "dialog positive", "tap talk_post_button", "wait 1000");
        EvdezoApi api = ApiClient.getService(host.app);
        // Index 0 is taken as the later post and index 1 as the earlier one, so the check relies
        // on the timeline listing newest first.
        List<Integer> ids = api.getTopicTimelineTalks(topicId).toBlocking().single().getResources().getTalkIds();
        JsonTalk cropped = api.getTalks(String.valueOf(ids.get(1))).toBlocking().single().getResources().getTalks().get(0);
        JsonTalk removed = api.getTalks(String.valueOf(ids.get(0))).toBlocking().single().getResources().getTalks().get(0);
        assertEquals("この場面", cropped.getText());
        // A non-null frame shows the crop was sent along with the picture.
        assertNotNull(cropped.getPictureFrame());
        assertEquals("写真なし", removed.getText());
        assertNull(removed.getPictureUrl());
    }

    @Test
    public void topicOutsideThePreviewPeriodShowsItsNoticeAndNoStream() throws Exception {
        // Item 1 starts later, so the screen must show its viewing-period notice instead of a
        // stream.
        VideoPlayerView player = open(1);
        assertTrue(screen(), screen().contains("から視聴できます | 視聴期間: "));
        assertFalse(player.isAuthorized());
    }

    @Test
    public void externalDisplayBlocksTheScreenAndPauses() throws Exception {
        VideoPlayerView player = open(0);
        // The extra display is added and then changed with the same qualifiers, which runs both
        // the display-added and display-changed listeners.
        int display = ShadowDisplayManager.addDisplay("w640dp-h360dp");
        ShadowDisplayManager.changeDisplay(display, "w640dp-h360dp");
        steps("wait 500");
        // texts() joins the dialog's strings with " | ". The pipe is escaped in the split because
        // split takes a regex, and the first entry is the blocking message.
        assertEquals("この画面は表示できません", Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split(" \\| ")[0]);
        int second = player.getSecond();
        steps("wait 2000");
        // An unchanged second after two seconds proves the player stays paused while the external
        // display is attached.
        assertEquals(second, player.getSecond());
        ShadowDisplayManager.removeDisplay(display);
        steps("wait 2000");
        // Once the display is removed, playback must resume on its own, without any user action.
        assertTrue(player.getSecond() > second);
    }

    /** Pausing to write a talk reports the second reached to the viewing history. */
    @Test
    public void pausingReportsThePositionToHistory() throws Exception {
        VideoPlayerView player = open(0);
        // About three seconds of playback come first, then typing pauses the player, and the extra
        // second lets the pause report reach history.
        steps("wait 3000", "type edit_talk いい場面です", "wait 1000");
        int second = player.getSecond();
        assertTrue(second >= 3);
        WowowManager manager = WowowManager.getInstance(host.app);
        String token = manager.fetchToken().toBlocking().first();
        int user = manager.getVcmsUserId();
        // The resume point is read with the same token and user id the app uses, for the same meta
        // id the stats beacons carry.
        long point = PlaybackApi.getService().getResumePoint("Bearer " + token, user, user, 5001).toBlocking().first().getResumePoint();
        // The resume point is in milliseconds, so 3500 ms becomes 3 after integer division and
        // must equal the paused second.
        assertEquals(second, point / 1000);
    }

    @Test
    public void playbackIsReportedToStatsAndHistory() throws Exception {
        open(0);
        // The link seeks to 95 seconds, and three seconds of waiting lets playback run to the end,
        // so an ended beacon is sent.
        steps("tap link_button", "wait 3000");
        String beacons = Servers.get("__stats");
        for (String event : new String[] {"loaded", "play", "ended"}) {
            assertTrue(beacons, beacons.contains("\"event\":\"" + event + "\""));
        }
        assertTrue(beacons, beacons.contains("\"meta_id\":\"5001\"") && beacons.contains("\"token\":\"YOUR_TRACKING_TOKEN\""));
        WowowManager manager = WowowManager.getInstance(host.app);
        String token = manager.fetchToken().toBlocking().first();
        int user = manager.getVcmsUserId();
        // After the video ends, the history must hold 100000 ms, which is 100 seconds.
        assertEquals(100000L, PlaybackApi.getService().getResumePoint("Bearer " + token, user, user, 5001).toBlocking().first().getResumePoint());
    }

    /** Leaving the screen after some play: the pause reports the play time, and dispose and dismiss don't add it again. */
    @Test
    public void playTimeIsReportedOnceWhenTheScreenIsLeft() throws Exception {
        open(0);
        steps("wait 3000", "back", "wait 1000");
        String beacons = Servers.get("__stats");
        // paused keeps the pt of the last pause beacon, and most keeps the largest pt seen on any
        // beacon.
        long paused = 0, most = 0;
        for (com.google.gson.JsonElement e : new com.google.gson.JsonParser().parse(beacons).getAsJsonArray()) {
            com.google.gson.JsonObject beacon = e.getAsJsonObject();
            // Beacons without a pt field carry no play time, so they are skipped.
            if (!beacon.has("pt")) continue;
            if ("pause".equals(beacon.get("event").getAsString())) paused = beacon.get("pt").getAsLong();
            most = Math.max(most, beacon.get("pt").getAsLong());
        }
        assertTrue(beacons, paused > 0);
        // If a later dispose or dismiss beacon had added the time again, for example a pause at
        // 3000 followed by another beacon at 6000, most would exceed paused and this check would
        // fail.
        assertEquals(beacons, paused, most);
    }
}
