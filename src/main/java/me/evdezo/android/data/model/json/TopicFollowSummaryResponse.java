/*
 * Gson target that unwraps the follow_summary object from resources; getFollowUsersSummary returns
 * that same summary despite its name.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

public class TopicFollowSummaryResponse {

    public class Resources {
        @SerializedName("follow_summary")
        private JsonTopicFollowSummary topicFollowSummary;

        public JsonTopicFollowSummary getFollowUsersSummary() {
            return topicFollowSummary;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
