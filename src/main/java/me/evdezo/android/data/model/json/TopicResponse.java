/*
 * Gson target that pulls a single JsonTopic out of the resources wrapper.
 */
package me.evdezo.android.data.model.json;

public class TopicResponse {
    public class Resources {
        private JsonTopic topic;

        public JsonTopic getTopic() {
            return topic;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
