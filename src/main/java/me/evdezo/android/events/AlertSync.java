/*
 * Captures a tag's id, followed state and love point at construction. As side effects, it records
 * an analytics event and, if the tag is followed, shows the post-comment tutorial dialog.
 */
package me.evdezo.android.events;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import me.evdezo.android.data.model.TopicTag;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.DialogLauncher;

public class AlertSync {

    private final int alertId;
    private final boolean autoSync;
    private final int topicId;

    public AlertSync(TopicTag topicTag, Context context, FragmentManager fm) {
        this.alertId = topicTag.getId();
        this.autoSync = topicTag.isFollowed();
        // The love point is stored in the field named topicId, and analytics gets that value plus
        // one, so a love point of 4 is tracked as 5.
        this.topicId = topicTag.getLovePoint();

        /**
         * Track Analytics
         */
        AnalyticsTracker.getInstance().trackHeartedTag(
                alertId,
                autoSync,
                topicId + 1
        );

        // Show the tutorial once the tag is followed
        if (topicTag.isFollowed()) {
            DialogLauncher.showPostCommentTutorial(context, fm);
        }
    }

    public int getAlertId() {
        return alertId;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public int getTopicId() {
        return topicId;
    }

}
