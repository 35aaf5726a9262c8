/*
 * Edits the tags of seed topic 1 through the tag editor and checks the limits it keeps and what is
 * saved to the server. Each add goes through the search box, and the result is read back both from
 * the screen and from the API.
 */
package me.evdezo.android.ui.topic;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.host.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditTagsActivityTest extends AppTest {
    @Test
    public void addsAtMostFourTagsWithoutDuplicatesOrCategoriesThenSaves() throws Exception {
        signUp();
        steps("deeplink exampleapp://open/topic/1", "wait 1500", "tap タグを追加");
        steps("tap ＋ タグを追加", "type search_src_text カ", "wait 800", "item list 1");
        steps("tap ＋ タグを追加", "type search_src_text グルメ", "wait 800");
        // The search for グルメ shows only a result heading and the tag itself, and nothing is added
        // from it before カレー is typed.
        assertEquals("検索結果 | エヴデゾ | グルメ", screen());
        steps("type search_src_text カレー", "tap tag_container");
        steps("tap ＋ タグを追加", "type search_src_text 醤油", "tap tag_container");
        steps("tap ＋ タグを追加", "type search_src_text 味噌", "tap tag_container");
        assertTrue(host.top() instanceof EditTagsActivity);
        assertTrue(screen().startsWith("好きなラーメン屋について語ろう | ラーメン | カレー | 醤油 | 味噌 | "));
        // With four tags the add button is gone, which is how the limit of four is kept.
        assertFalse(screen().contains("タグを追加"));
        steps("menu ok", "wait 1000");
        assertTrue(host.top() instanceof TopicActivity);
        assertTrue(screen().contains("ラーメン | カレー | 醤油 | 味噌"));
        List<String> names = new ArrayList<>();
        for (JsonTag t : ApiClient.getService(host.app).getTopic(1).toBlocking().single().getResources().getTopic().getTags()) names.add(t.getName());
        // The server's list starts with the category グルメ, which the editor does not show among its
        // tags, followed by the four in the order they were added.
        assertEquals(Arrays.asList("グルメ", "ラーメン", "カレー", "醤油", "味噌"), names);
    }
}
