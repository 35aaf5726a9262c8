/*
 * Tests search: typing a query, running it for topics and for tags, the not-found text, and back
 * clearing the query before leaving. The second test checks the order of popular tags and that a
 * tag opens its topic list.
 */
package me.evdezo.android.ui.search;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evdezo.android.host.AppTest;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.topic.TagTopicsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchActivityTest extends AppTest {
    @Test
    public void searchesTopicsAndTagsAndBackClearsTheQueryFirst() throws Exception {
        signUp();
        steps("menu search", "type search_src_text 作品");
        assertTrue(screen(), screen().startsWith("作品 | トピック | タグ | 休日の過ごし方"));
        // Enter runs the topic search for 作品.
        steps("enter search_src_text");
        String s = screen();
        assertTrue(s, s.contains("SF映画の名作を挙げよう") && s.contains("ジブリ作品で一番好きなのは？"));
        // A topic without the word must not appear.
        assertFalse(s, s.contains("好きなラーメン屋について語ろう"));
        steps("type search_src_text 該当なし", "enter search_src_text");
        assertTrue(screen(), screen().contains("トピックが見つかりませんでした"));
        steps("tap タグ", "type search_src_text カ", "enter search_src_text");
        // Both tags containing カ are listed, カレー first even with 0 hearts, unlike the popular
        // list.
        assertTrue(screen(), screen().endsWith("カレー | ハート 0 | トピック 1 | カフェ | ハート 2 | トピック 1"));
        // The first back clears the query and shows popular tags again; only the second back
        // leaves for home.
        steps("back");
        assertTrue(screen(), screen().startsWith("[トピックやタグを検索] | 人気のタグ"));
        steps("back");
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void popularTagsComeByScoreAndOpenTheirTopics() throws Exception {
        signUp();
        steps("menu search");
        // Popular tags come by score: カフェ with 2 hearts before ラーメン with 1.
        assertTrue(screen(), screen().startsWith("[トピックやタグを検索] | 人気のタグ | カフェ | ハート 2 | トピック 1 | ラーメン | ハート 1 | トピック 1 | ジブリ"));
        steps("tap ジブリ");
        assertTrue(host.top() instanceof TagTopicsActivity);
        // The tag screen lists the one topic carrying ジブリ.
        assertEquals("エヴデゾ | ジブリ | 1件のトピック | ジブリ作品で一番好きなのは？ | 2 | 2 | ジブリ", screen());
    }
}
