/*
 * Gson target for a topic-list reply, pairing meta with the topics list held inside resources.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class TopicsResponse {

    public class Resources {
        private List<JsonTopic> topics;

        public List<JsonTopic> getTopics() {
            return topics;
        }
    }

    private Meta meta;
    private Resources resources;

    public Meta getMeta() {
        return meta;
    }

    public Resources getResources() {
        return resources;
    }
}
