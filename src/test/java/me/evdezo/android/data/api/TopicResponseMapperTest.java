/*
 * Feeds a fixed Gson-parsed topics response to TopicResponseMapper after blocking one user and one
 * topic, then checks which topics survive and that the server's paging passes through.
 * toBlocking().single() expects the mapper's observable to emit exactly one page.
 */
package me.evdezo.android.data.api;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.host.AppTest;
import me.evdezo.android.utils.BlockedIdStore;

import static org.junit.Assert.assertEquals;

@LazyApplication(LazyApplication.LazyLoad.ON)
public class TopicResponseMapperTest extends AppTest {
    private static TopicsResponse response() {
        // Four topics are planned so that each filter removes exactly one: id 2 by user 20, id 3
        // by topic, id 4 by status dead.
        return new Gson().fromJson("{\"resources\":{\"topics\":["
                + "{\"id\":1,\"title\":\"a\",\"status\":\"alive\",\"user\":{\"id\":10}},"
                + "{\"id\":2,\"title\":\"b\",\"status\":\"alive\",\"user\":{\"id\":20}},"
                + "{\"id\":3,\"title\":\"c\",\"status\":\"alive\",\"user\":{\"id\":10}},"
                + "{\"id\":4,\"title\":\"d\",\"status\":\"dead\",\"user\":{\"id\":10}}]},"
                + "\"meta\":{\"paging\":{\"next_page_id\":7}}}", TopicsResponse.class);
    }

    private static List<Integer> ids(TopicPage page) {
        List<Integer> ids = new ArrayList<>();
        for (JsonTopic t : page.getTopics()) ids.add(t.getId());
        return ids;
    }

    @Test
    public void dropsBlockedUsersBlockedTopicsAndDeadTopicsButKeepsServerPaging() {
        Context context = host.app;
        // The block lists go through BlockedIdStore on the app context, which the mapper reads.
        BlockedIdStore.addBlockedUser(context, 20);
        BlockedIdStore.addBlockedTopic(context, 3);
        TopicPage page = TopicResponseMapper.mapTopics(response(), context).toBlocking().single();
        // Of ids 1 to 4, only 1 has an unblocked user, an unblocked id and status alive.
        assertEquals(java.util.Arrays.asList(1), ids(page));
        // The next page id 7 is kept from meta.paging even though three topics were dropped.
        assertEquals(7, page.getPaging().getNextPageId());
    }
}
