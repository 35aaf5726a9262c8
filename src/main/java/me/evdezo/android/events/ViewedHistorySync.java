package me.evdezo.android.events;

import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.cache.TopicReadStore;

public class ViewedHistorySync {
    private int resourceId;

    public ViewedHistorySync(Topic topic2) {
        this.resourceId = topic2.getId();
        // The read time saved is the topic's update time, not the current time as ReadSync uses.
        TopicReadStore.getInstance().saveReadTime(
                resourceId,
                topic2.getUpdatedAt()
        );
    }

    public int getResourceId() {
        return resourceId;
    }

}
