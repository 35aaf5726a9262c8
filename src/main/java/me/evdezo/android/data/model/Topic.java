/*
 * Builds the topic model from a JsonTopic, turning its tags into TopicTag objects and its author
 * into a User. Follow state and the followed and talks counters can be adjusted in place
 * afterwards. lastReadAt is never filled by the constructor; only setLastReadAt sets it.
 * getReadState combines the current time with updatedAt, lastReadAt, lastTalkedAt and
 * lastFollowedAt to produce one of four state strings.
 */
package me.evdezo.android.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import me.evdezo.android.data.model.json.Category;
import me.evdezo.android.data.model.json.JsonTag;
import me.evdezo.android.data.model.json.JsonTopic;

public class Topic implements Serializable {
    private int id;
    private String title;
    private String description;
    private boolean followed;
    private Date createdAt;
    private Date updatedAt;
    private List<TopicTag> tags;
    private int followedCount;
    private int talksCount;
    private User user;
    private Link image;
    private String status;
    private Date lastReadAt;
    private Date lastTalkedAt;
    private Date lastFollowedAt;
    private Category category;
    private String videoUrl;

    public Topic(JsonTopic jsonTopic) {
        id = jsonTopic.getId();
        title = jsonTopic.getTitle();
        image = jsonTopic.getImage();
        description = jsonTopic.getTopicDescription();
        followed = jsonTopic.getFollowed();
        createdAt = jsonTopic.getCreatedAt();
        updatedAt = jsonTopic.getUpdatedAt();
        tags = new ArrayList<>();

        // jsonTopic.getTags() must return a list, possibly empty; each JsonTag becomes its own
        // TopicTag, in the same order.
        for (JsonTag jsonTag : jsonTopic.getTags()) {
            tags.add(new TopicTag(jsonTag));
        }

        followedCount = jsonTopic.getFollowedCount();
        talksCount = jsonTopic.getTalksCount();
        // The User constructor reads from jsonTopic.getUser() immediately, so that value must not
        // be null.
        user = new User(jsonTopic.getUser());
        status = jsonTopic.getStatus();
        lastFollowedAt = jsonTopic.getLastFollowedAt();
        lastTalkedAt = jsonTopic.getLastTalkedAt();
        category = jsonTopic.getCategory();
        videoUrl = jsonTopic.getVideoUrl();
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public List<TopicTag> getTags() {
        return tags;
    }

    public void setTags(List<TopicTag> tags) {
        this.tags = tags;
    }

    public int getFollowedCount() {
        return followedCount;
    }

    public void setFollowedCount(int followedCount) {
        this.followedCount = followedCount;
    }

    public int getTalksCount() {
        return talksCount;
    }

    public User getUser() {
        return user;
    }

    public Link getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public void setLastReadAt(Date lastReadAt) {
        this.lastReadAt = lastReadAt;
    }

    /**
     * A topic not updated within the last 30 days is "read". A newer topic is "new" until
     * lastReadAt is set. After that, a talk newer than the last read gives "update_talked", which
     * wins over a follow newer than the last read ("update_hearted"); otherwise the result is
     * "read". Example: updated 2 days ago, read 1 day ago, last talk 1 hour ago gives
     * "update_talked". updatedAt must be non-null.
     */
    public String getReadState() {
        String readState;

        Calendar calendar = new GregorianCalendar();
        // The cutoff is now minus 30 calendar days, in the default time zone.
        calendar.add(Calendar.DATE, -30);
        Date old = calendar.getTime();

        if (updatedAt.getTime() > old.getTime()) {
            if (lastReadAt != null) {
                Long lastRead = lastReadAt.getTime();

                if (lastTalkedAt != null && lastRead < lastTalkedAt.getTime()) {
                    readState = "update_talked";
                } else if (lastFollowedAt != null && lastRead < lastFollowedAt.getTime()) {
                    readState = "update_hearted";
                } else {
                    readState = "read";
                }
            } else {
                readState = "new";
            }
        } else {
            readState = "read";
        }

        return readState;
    }

    public void incrementFollowedCount() {
        followedCount++;
    }

    /**
     * The counters have no bounds, so unmatched decrements can take them below zero.
     */
    public void decrementFollowedCount() {
        followedCount--;
    }

    public void incrementTalksCount() {
        talksCount++;
    }

    public void decrementTalksCount() {
        talksCount--;
    }

    public Category getCategory() {
        return category;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
