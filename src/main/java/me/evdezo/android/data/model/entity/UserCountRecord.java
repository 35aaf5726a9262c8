/*
 * A Realm row caching one user's count together with the wall-clock millisecond time it was
 * written. userId is the primary key, so each user has at most one row and an upsert replaces it.
 */
package me.evdezo.android.data.model.entity;

import io.realm.RealmObject;

public class UserCountRecord extends RealmObject {
    @io.realm.annotations.PrimaryKey
    private int userId;
    private int count;
    private long updatedAt;

    public int getUserId() {
        return userId;
    }

    public int getCount() {
        return count;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
