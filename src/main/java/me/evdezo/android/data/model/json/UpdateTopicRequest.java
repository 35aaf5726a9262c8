/*
 * Request body for updating a topic that carries only its tags, nested under a topic object.
 */
package me.evdezo.android.data.model.json;

import java.util.List;

public class UpdateTopicRequest {
    private Topic topic;

    public UpdateTopicRequest(List<String> tags) {
        this.topic = new Topic(tags);
    }

    public class Topic {
        private List<String> tags;

        public Topic(List<String> tags) {
            this.tags = tags;
        }
    }
}
