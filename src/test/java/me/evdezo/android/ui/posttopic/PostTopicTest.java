/*
 * Tests topic posting end to end through the UI, then reads the created topic back from the API
 * with a blocking ApiClient call to check what was stored. The first test builds the title from a
 * chosen suffix, sets description, category and tags, and picks an image from search. The second
 * sends a gallery picture, which must end up as a CDN address, and the third checks that an
 * interrupted permission request opens nothing.
 */
package me.evdezo.android.ui.posttopic;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.host.Host;
import me.evdezo.android.ui.topic.TopicActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class PostTopicTest extends AppTest {
    @Test
    public void postsTopicWithCategoryTagsAndSearchedImage() throws Exception {
        signUp();
        steps("tap floating_action_button");
        // Next stays disabled while the title field is empty.
        assertFalse(host.find("next").isEnabled());
        // Choosing suffix 1 turns 好きなラーメン屋 into the title 好きなラーメン屋について語ろう asserted below.
        steps("type edit_title 好きなラーメン屋", "item suffix 1", "tap next", "wait 1000");
        assertTrue(screen().contains("好きなラーメン屋について語ろう"));
        steps("tap force_post", "type description 醤油か味噌か", "tap category", "tap グルメ", "tap tags", "wait 1000");
        // Each tag is typed and its first suggestion picked; the fifth is refused with the toast,
        // so only four tags are kept.
        for (String tag : new String[] {"醤油", "味噌", "塩", "豚骨", "つけ麺"}) steps("type new_tag_text " + tag, "wait 500", "item list 0");
        assertEquals("タグは4つまでしか設定できません", ShadowToast.getTextOfLatestToast());
        // The first image search result is chosen, menu ok accepts it and menu post sends the
        // topic.
        steps("menu next", "tap topic_image", "tap image_search", "wait 1000", "item list 0", "wait 1000", "menu ok", "menu post", "wait 1000");
        assertTrue(host.top() instanceof TopicActivity);
        steps("tap tutorial_dialog_close_button");
        // Several dialogs have been shown, the closed tutorial among them, so the thank-you dialog
        // is looked for among those still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && Host.texts(d.getWindow().getDecorView()).contains("トピックの投稿ありがとうございます")));
        // The topic id comes from the TopicActivity intent; toBlocking().single() waits for the
        // single API response.
        JsonTopic topic = ApiClient.getService(host.app).getTopic(host.top().getIntent().getIntExtra("topic_id", 0))
                .toBlocking().single().getResources().getTopic();
        assertEquals("好きなラーメン屋について語ろう", topic.getTitle());
        assertEquals("醤油か味噌か", topic.getTopicDescription());
        // The category picked as グルメ is expected back as id 248.
        assertEquals(248, topic.getCategory().getId());
        List<String> tags = new ArrayList<>();
        for (JsonTag t : topic.getTags()) tags.add(t.getName());
        // つけ麺, the refused fifth tag, must not have been stored.
        assertTrue(tags.toString(), tags.containsAll(java.util.Arrays.asList("醤油", "味噌", "塩", "豚骨")) && !tags.contains("つけ麺"));
        assertTrue(topic.getTitlePictureUrl().endsWith("/img/ramen.png"));
    }

    /** A gallery picture goes up to storage first; the topic is created with its CDN address. */
    @Test
    public void galleryPictureIsUploadedBeforeTheTopicIsCreated() throws Exception {
        signUp();
        // The "result OK" step answers the picker with a file URI in the cache directory, as a
        // gallery would.
        steps("tap floating_action_button", "type edit_title 家庭菜園の記録", "tap next", "wait 1000", "type description 毎朝の水やり",
                "tap category", "tap 雑談", "tap topic_image", "tap image_upload", "result OK " + android.net.Uri.fromFile(new java.io.File(host.app.getCacheDir(), "garden.jpg")),
                "wait 1000", "menu ok", "menu post", "wait 1500");
        JsonTopic topic = ApiClient.getService(host.app).getTopic(host.top().getIntent().getIntExtra("topic_id", 0))
                .toBlocking().single().getResources().getTopic();
        // The stored address must look like …/cdn.example/user/12/3f2a-…jpg, a user folder and a
        // generated name, not the local file URI.
        assertTrue(topic.getTitlePictureUrl(), topic.getTitlePictureUrl().matches(".*/cdn\\.example/user/\\d+/[-0-9a-f]+\\.jpg"));
    }

    /** A permission dialog that is cut off (empty answers) leaves the screen as it was. */
    @Test
    public void interruptedPermissionRequestOpensNothing() throws Exception {
        signUp();
        // The permission interrupt step makes the next permission request come back with empty
        // answers before image_upload is tapped.
        steps("tap floating_action_button", "type edit_title 家庭菜園の記録", "tap next", "wait 1000", "permission interrupt",
                "tap topic_image", "tap image_upload");
        assertTrue(host.top() instanceof PostTopicActivity);
        // Nothing may be left showing: neither a picker nor a dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }
}
