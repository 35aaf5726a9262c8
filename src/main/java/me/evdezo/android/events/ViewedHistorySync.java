/*
 * Stores a topic's id and, as it is constructed, saves the topic's updated-at time as its read
 * time in TopicReadStore, not the current time.
 */
package me.evdezo.android.events;

import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.cache.TopicReadStore;

public class ViewedHistorySync {
    private int resourceId;

    public ViewedHistorySync(Topic topic) {
        this.resourceId = topic.getId();
        TopicReadStore.getInstance().saveReadTime(
                resourceId,
                topic.getUpdatedAt()
        );
    }

    public int getResourceId() {
        return resourceId;
    }

}
