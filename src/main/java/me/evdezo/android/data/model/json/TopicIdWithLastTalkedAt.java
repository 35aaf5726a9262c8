/*
 * Pairs a topic id with when it was last talked in, plus a read flag kept on the client.
 */
package me.evdezo.android.data.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TopicIdWithLastTalkedAt {
    private int id;

    @SerializedName("last_talked_at")
    private Date lastTalkedAt;

    /**
     * Starts false, and callers mark the topic with setRead.
     */
    private boolean isRead = false;

    public int getId() {
        return id;
    }

    public Date getLastTalkedAt() {
        return lastTalkedAt;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
