/*
 * Gson target for followed topics, each carrying its last-talked time, read from
 * resources.follow_topic_ids.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicsWithLastTalkedAtResponse {

    public class Resources {

        /**
         * Package-private with no setter; each element also carries a client-side read flag.
         */
        @SerializedName("follow_topic_ids")
        List<TopicIdWithLastTalkedAt> followTopicIds;

        public List<TopicIdWithLastTalkedAt> getFollowTopicIds() {
            return followTopicIds;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
