/*
 * Copies the fields of a PushData into this object at construction and exposes them through
 * getters.
 */
package me.evdezo.android.events;

import android.text.TextUtils;

import me.evdezo.android.data.model.json.firebase.PushData;

public class PushPayload {

    // Inner alert
    private String innerAlert;
    private int topicId;
    private int talkId;
    private String type;
    private boolean hasBadge;

    public PushPayload(PushData data) {
        // The inner alert is copied only when it is non-empty, so an empty value leaves the field
        // null and callers must handle null.
        if (!TextUtils.isEmpty(data.getInnerAlert())) {
            this.innerAlert = data.getInnerAlert();
        }

        this.topicId = data.getTopicId();
        this.talkId = data.getTalkId();
        this.type = data.getType();
        this.hasBadge = data.hasBadge();
    }

    public String getInnerAlert() {
        return innerAlert;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getTalkId() {
        return talkId;
    }

    public String getType() {
        return type;
    }

    public boolean hasBadge() {
        return hasBadge;
    }

}
