/*
 * Caches a count per user in the default Realm as one UserCountRecord per userId, each stamped
 * with the time it was written. saveCount and saveCounts upsert through copyToRealmOrUpdate, so
 * saving an id again replaces both its count and its stamp. findRecentCount gives a count back
 * only while its stamp is under an hour old. Each method opens its own Realm instance and closes
 * it before returning, so no Realm is shared between calls.
 */
package me.evdezo.android.data.model.cache;

import android.util.Pair;

import io.realm.Realm;

import java.util.List;

import me.evdezo.android.data.model.entity.UserCountRecord;

public class CountRecordStore {
    private static CountRecordStore instance = null;

    /**
     * Lazily creates the one shared store; the method is synchronized so that two threads cannot
     * each build one.
     */
    public static synchronized CountRecordStore getInstance() {
        if (instance == null) {
            instance = new CountRecordStore();
        }
        return instance;
    }

    /**
     * ユーザーのカウンタ保存
     */
    public void saveCount(int userId, int count) {
        // The userId is the primary key, so this row replaces any earlier row for the same user.
        UserCountRecord record = new UserCountRecord();
        record.setUserId(userId);
        record.setCount(count);
        record.setUpdatedAt(System.currentTimeMillis());

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(record);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * 複数ユーザーのカウンタ保存
     */
    public void saveCounts(List<Pair<Integer, Integer>> records) {
        // The time is read once, before the loop, so every record in the batch carries the same
        // updatedAt.
        long updatedAt = System.currentTimeMillis();
        Realm realm = Realm.getDefaultInstance();
        // All pairs are written in one transaction, with first as the user id and second as the
        // count. When an id repeats, the later pair wins, and a null in either slot throws
        // NullPointerException on unboxing.
        realm.beginTransaction();
        for (Pair<Integer, Integer> pair : records) {
            UserCountRecord record = new UserCountRecord();
            record.setUserId(pair.first);
            record.setCount(pair.second);
            record.setUpdatedAt(updatedAt);
            realm.copyToRealmOrUpdate(record);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * キャッシュされたユーザーのカウンタ取得
     */
    public Integer findRecentCount(int userId) {
        //前回のキャッシュから今現在の時刻が1時間以上経過しているものは無視
        long tooOldCount = System.currentTimeMillis() - 60*60*1000;

        // Example: at now = 10,000,000 ms the cutoff is 6,400,000. A record stamped at or before
        // 6,400,000 is skipped and null is returned, the same as for an unknown id. The count is
        // copied out before close because the managed record cannot be read afterwards.
        Realm realm = Realm.getDefaultInstance();
        UserCountRecord record = realm.where(UserCountRecord.class).equalTo("userId", Integer.valueOf(userId)).greaterThan("updatedAt", tooOldCount).findFirst();
        Integer count = record != null ? record.getCount() : null;
        realm.close();

        return count;
    }

}
