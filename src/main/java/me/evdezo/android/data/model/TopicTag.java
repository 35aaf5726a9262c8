/*
 * Copies a JsonTag into a serializable tag model. The id, name and counts are fixed at
 * construction. lovePoint and followed are the only fields with setters, so they are the values
 * callers can change afterwards.
 */
package me.evdezo.android.data.model;

import java.io.Serializable;
import java.util.List;

import me.evdezo.android.data.model.json.JsonTag;

public class TopicTag implements Serializable {
    private final int id;
    private final String name;
    private final int topicsCount;
    private final int followedCount;
    private int lovePoint;
    private boolean followed;
    private final List<Integer> recentTopicIds;
    private final int followTopicsCount;
    private Topic topic;
    private String kind;

    public TopicTag(JsonTag jsonTag) {
        // Every field is taken straight from jsonTag with no defaults or checks, and
        // recentTopicIds stores whatever list jsonTag returns.
        id = jsonTag.getId();
        name = jsonTag.getName();
        topicsCount = jsonTag.getTopicsCount();
        followedCount = jsonTag.getFollowedCount();
        lovePoint = jsonTag.getLovePoint();
        followed = jsonTag.getFollowed();
        recentTopicIds = jsonTag.getRecentTopicIds();
        followTopicsCount = jsonTag.getFollowTopicsCount();
        topic = null;
        kind = jsonTag.getKind();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTopicsCount() {
        return topicsCount;
    }

    public int getLovePoint() {
        return lovePoint;
    }

    public void setLovePoint(int lovePoint) {
        this.lovePoint = lovePoint;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

}
