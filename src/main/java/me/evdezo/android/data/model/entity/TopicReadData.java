/*
 * A Realm row that stores, per topic id, the time the topic was last opened. The primary key on
 * topicId lets copyToRealmOrUpdate replace an existing row rather than add a second one.
 */
package me.evdezo.android.data.model.entity;

import io.realm.RealmObject;

import java.util.Date;

public class TopicReadData extends RealmObject {
    @io.realm.annotations.PrimaryKey
    private int topicId;
    private Date updatedAtWhenLastOpened;

    public int getTopicId() {
        return topicId;
    }

    public Date getUpdatedAtWhenLastOpened() {
        return updatedAtWhenLastOpened;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setUpdatedAtWhenLastOpened(Date updatedAtWhenLastOpened) {
        this.updatedAtWhenLastOpened = updatedAtWhenLastOpened;
    }
}
