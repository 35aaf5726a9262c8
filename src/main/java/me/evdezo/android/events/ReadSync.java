/*
 * Captures a topic's id, followed state and follow count at construction, and has three side
 * effects. It sends an analytics event, shows the heart-tag tutorial when the topic is followed,
 * and saves the current time as the read time when the topic's read state is read.
 */
package me.evdezo.android.events;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.util.Date;

import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.cache.TopicReadStore;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.DialogLauncher;

public class ReadSync {

    private final int resourceId;
    private final boolean syncRequired;
    private final int version;

    public ReadSync(Topic topic, Context context, FragmentManager fm) {
        this.resourceId = topic.getId();
        this.syncRequired = topic.isFollowed();
        this.version = topic.getFollowedCount();

        /**
         * Track Analytics
         */
        AnalyticsTracker.getInstance().trackHeartedTopic(
                resourceId,
                version,
                topic.getUser().getId(),
                "tmp",
                syncRequired
        );

        // Show the tutorial once the topic is followed
        if (topic.isFollowed()) {
            DialogLauncher.showHeartTagTutorial(context, fm);
        }

        /**
         * Record read time of a read topic
         */
        Date now = new Date();
        // An exact, case-sensitive match on read; TextUtils.equals accepts a null state without
        // throwing and then skips the save.
        if (TextUtils.equals(topic.getReadState(), "read")) {
            TopicReadStore.getInstance().saveReadTime(topic.getId(), now);
        }
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean isSyncRequired() {
        return syncRequired;
    }

    public int getVersion() {
        return version;
    }

}
