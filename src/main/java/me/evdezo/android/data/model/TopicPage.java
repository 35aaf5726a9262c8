/*
 * Pairs paging metadata with one page of raw JsonTopic objects; both are set once, and the getters
 * return the stored references as they are.
 */
package me.evdezo.android.data.model;

import java.util.List;

import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.Meta;

public class TopicPage {
    private final Meta.Paging paging;
    private final List<JsonTopic> topics;

    public TopicPage(Meta.Paging paging, List<JsonTopic> topics) {
        this.paging = paging;
        this.topics = topics;
    }

    public Meta.Paging getPaging() {
        return paging;
    }

    public List<JsonTopic> getTopics() {
        return topics;
    }
}
