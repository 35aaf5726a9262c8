package me.evdezo.android.data.model.json;

import com.google.a.a.c_2;

import java.util.List;

public class TopicIdsResponse {
    public class Resources {
        @c_2(a = "topic_ids")
        private List<Integer> topicIds;

        /**
         * Ids are boxed Integers, so the list or an entry may be null. Unbox with care.
         */
        public List<Integer> getTopicIds() {
            return topicIds;
        }
    }

    private Resources resources;

    public Resources getResources() {
        return resources;
    }
}
