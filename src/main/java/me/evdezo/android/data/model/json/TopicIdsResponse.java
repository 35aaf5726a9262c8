/*
 * Gson target for a bare list of topic ids read from resources.topic_ids; the elements are boxed
 * Integers.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicIdsResponse {
    public class Resources {
        @SerializedName("topic_ids")
        private List<Integer> topicIds;

        public List<Integer> getTopicIds() {
            return topicIds;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
