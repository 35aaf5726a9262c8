/*
 * Drives the talk composer of a topic end to end against the local servers: text limits, image
 * search, gallery and camera pictures, video and topic attachments, runtime permissions and the
 * rating prompt. Each test signs up, opens seed topic 6, which starts without talks, acts through
 * the step commands and then reads the posted talk back over the API, taking the newest id from
 * the topic timeline. Picture tests use files in the app cache dir, so the picker result is a file
 * URI the test controls.
 */
package me.evdezo.android.ui.topic;

import android.app.Dialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.json.JsonTalk;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.host.Servers;
import me.evdezo.android.ui.information.InformationActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class PostTalkTest extends AppTest {
    /** Signs up and opens the seed topic 6 (no talks yet) by its link. */
    private void openCurryTopic() throws Exception {
        signUp();
        // Closes the tutorial dialog shown on opening, so later steps act on the topic screen.
        steps("deeplink exampleapp://open/topic/6", "wait 1000", "tap tutorial_dialog_close_button");
    }

    private EvdezoApi api() {
        return ApiClient.getService(host.app);
    }

    private JsonTalk latestTalk(int topicId) {
        // The first id in the topic timeline is taken as the newest talk; the talk itself is then
        // fetched by that id, passed as a string.
        int id = api().getTopicTimelineTalks(topicId).toBlocking().single().getResources().getTalkIds().get(0);
        return api().getTalks(String.valueOf(id)).toBlocking().single().getResources().getTalks().get(0);
    }

    private int talksCount(int topicId) {
        return api().getTopic(topicId).toBlocking().single().getResources().getTopic().getTalksCount();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The texts of the dialog shown on top, "" if none. */
    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing is checked to avoid reading
        // texts no longer on screen.
        return d != null && d.isShowing() ? Host.texts(d.getWindow().getDecorView()) : "";
    }

    @Test
    public void postsTextWithSearchedImageThenFollowsTopic() throws Exception {
        openCurryTopic();
        // The second type replaces the text with 141 characters; the counter reads -1, so the
        // limit is 140, and one over it disables posting.
        steps("type edit_talk カレー", "type edit_talk " + new String(new char[141]).replace('\0', 'あ'));
        assertEquals("-1", text("talk_text_count"));
        assertFalse(host.find("talk_post_button").isEnabled());
        // The image search starts from the composer text カレーの写真; the first result is picked and
        // confirmed with the ok menu item.
        steps("type edit_talk カレーの写真", "press talk_attach_image_button", "tap popup_image_search", "wait 1000",
                "item list 0", "wait 1000", "menu ok");
        assertTrue(screen().contains("「カレーライス」"));
        assertTrue(host.find("talk_post_button").isEnabled());
        steps("tap talk_post_button", "wait 1000");
        assertEquals("投稿しました", ShadowToast.getTextOfLatestToast());
        assertEquals("", text("edit_talk"));
        JsonTalk talk = latestTalk(6);
        assertEquals("カレーの写真", talk.getText());
        assertTrue(talk.getPictureUrl().endsWith("/img/curry.png"));
        // Posting also makes the user follow the topic, as the server reports afterwards.
        assertTrue(api().getTopic(6).toBlocking().single().getResources().getTopic().getFollowed());
    }

    @Test
    public void galleryImageGoesUpThroughS3AndAFailedUploadKeepsTheDraft() throws Exception {
        openCurryTopic();
        File picture = new File(host.app.getCacheDir(), "gallery.jpg");
        steps("type edit_talk うちのカレー", "press talk_attach_image_button", "tap popup_image_upload",
                "result OK " + Uri.fromFile(picture), "wait 1000", "menu ok");
        // The picture is kept in memory and its file deleted, so the first post cannot read it;
        // the draft text must stay and the server must hold no talk.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        assertTrue(picture.delete());
        steps("tap talk_post_button", "wait 1000");
        assertEquals("うちのカレー", text("edit_talk"));
        assertEquals(0, talksCount(6));
        // Writing the bytes back lets the retry upload the same picture; its size as served
        // afterwards is compared with the local file.
        Files.write(picture.toPath(), bytes);
        steps("tap talk_post_button", "wait 1000");
        JsonTalk talk = latestTalk(6);
        assertEquals("うちのカレー", talk.getText());
        // The uploaded URL must name a user folder of digits and a file name of hex digits and
        // dashes ending in .jpg.
        assertTrue(talk.getPictureUrl(), talk.getPictureUrl().matches(".*/cdn\\.example/user/\\d+/[-0-9a-f]+\\.jpg"));
        assertEquals(bytes.length, new URL(talk.getPictureUrl()).openStream().readAllBytes().length);
        assertNotNull("the crop goes with the uploaded picture", talk.getPictureFrame());
    }

    /** A gallery picture that is removed, or replaced by a pasted topic, before posting is neither uploaded nor attached. */
    @Test
    public void removedOrReplacedGalleryPictureIsNotPosted() throws Exception {
        openCurryTopic();
        // One picker result string serves both halves: first the picture is removed through the
        // confirm dialog, then it is replaced by an attached topic before posting.
        String picture = "result OK " + Uri.fromFile(new File(host.app.getCacheDir(), "removed.jpg"));
        steps("type edit_talk 写真なし", "press talk_attach_image_button", "tap popup_image_upload", picture, "wait 1000",
                "menu ok", "tap remove_talk_attachment", "dialog positive", "tap talk_post_button", "wait 1000");
        JsonTalk talk = latestTalk(6);
        assertEquals("写真なし", talk.getText());
        assertNull(talk.getPictureUrl());
        steps("type edit_talk ラーメン", "press talk_attach_image_button", "tap popup_image_upload", picture, "wait 1000",
                "menu ok", "tap talk_attach_topic_button", "wait 1000", "item list 0", "tap talk_post_button", "wait 1000");
        talk = latestTalk(6);
        // Topic 1 is the first item in the topic picker list; attaching it leaves no picture on
        // the talk.
        assertEquals(1, talk.getAttachedTopic().getId());
        assertNull(talk.getPictureUrl());
    }

    @Test
    public void attachesVideoThenTopicAndRemovesAttachment() throws Exception {
        openCurryTopic();
        steps("type edit_talk 猫", "tap talk_attach_video_button", "wait 1000", "item list 0");
        assertTrue(screen().contains("「猫のおもしろ動画」"));
        // With the YouTube package installed, tapping the attached picture is expected to open
        // VideoPlayActivity.
        steps("install com.google.android.youtube", "tap talk_image");
        assertEquals("VideoPlayActivity", host.top().getClass().getSimpleName());
        assertTrue(screen(), screen().contains("stubvid0002")); // the player has the attached video
        // Attaching a topic replaces the attached video, so only the topic title stays on screen.
        steps("back", "type edit_talk ラーメン", "tap talk_attach_topic_button", "wait 1000", "item list 0");
        assertTrue(screen().contains("好きなラーメン屋について語ろう"));
        assertFalse(screen().contains("猫のおもしろ動画"));
        steps("tap remove_talk_attachment", "dialog positive");
        assertFalse(screen().contains("好きなラーメン屋について語ろう"));
        steps("tap talk_attach_topic_button", "wait 1000", "item list 0", "tap talk_post_button", "wait 1000");
        JsonTalk talk = latestTalk(6);
        assertEquals("ラーメン", talk.getText());
        assertEquals(1, talk.getAttachedTopic().getId());
    }

    /** A posted video talk shows the video's picture and plays that video. */
    @Test
    public void postedVideoTalkShowsItsPictureAndPlaysItsVideo() throws Exception {
        openCurryTopic();
        steps("type edit_talk 猫", "tap talk_attach_video_button", "wait 1000", "item list 0", "tap talk_post_button", "wait 1000");
        JsonTalk talk = latestTalk(6);
        // The drawee controller's toString is searched for the picture URL, which tells which
        // image the view was given to load.
        String shown = ((SimpleDraweeView) host.find("talk_image")).getController().toString();
        assertTrue(shown, shown.contains(talk.getPictureUrl()));
        steps("tap talk_image");
        assertEquals("stubvid0002", host.top().getIntent().getStringExtra("videoId"));
    }

    @Test
    public void rationaleOnlyAfterPermanentDenialThenCameraPhoto() throws Exception {
        openCurryTopic();
        // The interrupted request and the plain denial both give no rationale dialog; only after
        // never-ask-again does the storage rationale appear.
        steps("type edit_talk 撮ってみた", "permission interrupt", "press talk_attach_image_button", "tap popup_image_upload");
        assertEquals("", dialogTexts());
        steps("permission deny", "press talk_attach_image_button", "tap popup_image_upload");
        assertEquals("", dialogTexts());
        steps("permission never", "press talk_attach_image_button", "tap popup_image_upload");
        assertTrue(dialogTexts().contains("ストレージへのアクセス"));
        // Choosing 許可する and granting lets the camera path run, and an OK result with no URI is the
        // camera reply that gets posted.
        steps("dialog 許可する", "permission grant", "press talk_attach_image_button", "tap popup_image_camera", "result OK",
                "tap talk_post_button", "wait 1000");
        assertEquals(1, talksCount(6));
        assertTrue(latestTalk(6).getPictureUrl().endsWith(".jpg"));
    }

    /** A picture picked from Downloads is not taken for the media-store picture that happens to share its number. */
    @Test
    public void downloadsPickDoesNotAttachAnUnrelatedPhoto() throws Exception {
        openCurryTopic();
        steps("type edit_talk 撮ってみた", "press talk_attach_image_button", "tap popup_image_camera", "result OK",
                "tap talk_post_button", "wait 1000");
        assertEquals(1, talksCount(6));
        steps("press talk_attach_image_button", "tap popup_image_upload",
                "result OK content://com.android.providers.downloads.documents/document/1", "wait 1000");
        assertEquals("TopicActivity", host.top().getClass().getSimpleName());
    }

    /** NG words are left out of the search (and named in a toast); a search with no hits says so. */
    @Test
    public void imageSearchDropsNgWordsAndSaysWhenNothingIsFound() throws Exception {
        openCurryTopic();
        steps("type edit_talk ばか", "press talk_attach_image_button", "tap popup_image_search", "wait 1000");
        assertEquals("「ばか」は検索できない言葉です", ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) host.find("list");
        assertEquals(0, list.getAdapter().getItemCount());
        // Searching ばか カレー still returns results, so the NG word is dropped from the query instead
        // of failing the whole search.
        steps("type search_src_text ばか カレー", "enter search_src_text", "wait 1000");
        assertTrue(list.getAdapter().getItemCount() > 0);
        steps("type search_src_text 宇宙人", "enter search_src_text", "wait 1000");
        assertEquals("画像が見つかりませんでした", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** The second own talk in a topic with 2+ talks asks for a rating once the user has 10 hearts from others. */
    @Test
    public void ratingIsAskedOnceTheUserHasTenHeartsThenLeadsToTheStore() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fresh Host writing to this stream lets the test read the host's log, where opening the
        // store page is recorded.
        host = new Host(new PrintStream(out, true, "UTF-8"));
        signUp();
        String me = SessionManager.getInstance(host.app).getAuthToken();
        String[] others = {InformationActivityTest.seedToken("seed-takeshi", "seedpass2"),
                InformationActivityTest.seedToken("seed-yuuki", "seedpass3"), InformationActivityTest.seedToken("seed-sakura", "seedpass4")};
        // Three talks by this user get one heart from each of three seed users, nine in all; talk
        // keeps the last id for the tenth heart below.
        int talk = 0;
        for (int i = 0; i < 3; i++) {
            talk = Servers.call("POST", "topics/1/talks", "{\"talk\":{\"text\":\"塩" + i + "\"}}", me)
                    .getAsJsonObject("resources").getAsJsonObject("talk").get("id").getAsInt();
            for (String other : others) Servers.call("PUT", "users/me/liked_talks/" + talk, null, other);
        }
        // The second own post in topic 6 is where the prompt can appear, but with 9 hearts it must
        // not.
        steps("launch", "wait 1500", "deeplink exampleapp://open/topic/6", "wait 1000", "tap tutorial_dialog_close_button",
                "type edit_talk 一つ目", "tap talk_post_button", "wait 1000", "tap tutorial_dialog_close_button",
                "type edit_talk 二つ目", "tap talk_post_button", "wait 1000");
        assertFalse("9 hearts are not enough", dialogTexts().contains("エヴデゾはいかがですか？"));

        Servers.call("PUT", "users/me/liked_talks/" + talk, null, InformationActivityTest.seedToken("seed-haruka", "seedpass5"));
        // After the tenth heart, a relaunch and a third post show the prompt.
        steps("launch", "wait 1500", "deeplink exampleapp://open/topic/6", "wait 1000", "type edit_talk 三つ目",
                "tap talk_post_button", "wait 1000");
        assertTrue(dialogTexts().contains("エヴデゾはいかがですか？"));
        steps("tap star_button_2");
        // A low rating of 2 stars offers mail feedback and no review button.
        assertTrue(dialogTexts().contains("メールで送る") && !dialogTexts().contains("レビューする"));
        steps("tap star_button_5", "tap review_button", "type edit_talk 四つ目", "tap talk_post_button", "wait 1000");
        assertTrue(out.toString("UTF-8").contains("the phone opens http://play.google.com/store/apps/details?id=me.evdezo.android"));
        // A fourth post after reviewing must not ask again.
        assertFalse("asked only once", dialogTexts().contains("エヴデゾはいかがですか？"));
    }

    /** Turning the phone keeps the attached video of the draft, and the talk is posted with it. */
    @Test
    public void attachedVideoStaysWhenTheScreenIsRecreated() throws Exception {
        openCurryTopic();
        steps("type edit_talk 猫", "tap talk_attach_video_button", "wait 1000", "item list 0");
        assertTrue(screen().contains("「猫のおもしろ動画」"));
        // recreate destroys and rebuilds the activity as turning the phone does, and the
        // attachment must survive it.
        steps("recreate", "wait 1000");
        assertTrue(screen(), screen().contains("「猫のおもしろ動画」"));
        steps("tap talk_post_button", "wait 1000");
        assertTrue(latestTalk(6).getVideoUrl(), latestTalk(6).getVideoUrl().contains("stubvid0002"));
    }
}
