/*
 * Holds a user's id, name, face picture URL, status, follow counts and recent topic ids, copied
 * from a JsonUser at construction. The @SerializedName keys matter only when Gson serializes or
 * parses this class itself; the constructor reads through JsonUser getters instead.
 */
package me.evdezo.android.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import me.evdezo.android.data.model.json.JsonUser;

public class User implements Serializable {
    private final int id;
    private final String name;
    @SerializedName("face_picture_url")
    private final String facePictureUrl;
    private final String status;
    @SerializedName("follow_topics_count")
    private final int followTopicsCount;
    @SerializedName("follow_tags_count")
    private final int followTagsCount;
    @SerializedName("recent_topic_ids")
    private final List<Integer> recentTopicIds;
    /**
     * Boxed Integer, so it stays null until setViewerId is called, and getViewerId returns that
     * null rather than 0.
     */
    private Integer viewerId;

    public User(JsonUser jsonUser) {
        id = jsonUser.getId();
        name = jsonUser.getName();
        facePictureUrl = jsonUser.getFacePictureUrl();
        status = jsonUser.getStatus();
        followTopicsCount = jsonUser.getFollowTopicsCount();
        followTagsCount = jsonUser.getFollowTagsCount();
        recentTopicIds = jsonUser.getRecentTopicIds();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFacePictureUrl() {
        return facePictureUrl;
    }

    public Integer getViewerId() {
        return viewerId;
    }

    public void setViewerId(int viewerId) {
        this.viewerId = viewerId;
    }
}
