/*
 * Records when each topic was last opened, as TopicReadData rows keyed by topic id in the default
 * Realm, and uses them to flag topics. saveReadTime writes a stamp, the fillLastOpened overloads
 * copy stamps onto Topic objects, and markReadStates compares each entry's last talk time with its
 * stamp. Every method opens its own Realm, works inside a transaction and closes it. clearAll
 * removes every stamp.
 */
package me.evdezo.android.data.model.cache;

import io.realm.Realm;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.entity.TopicReadData;
import me.evdezo.android.data.model.json.TopicIdWithLastTalkedAt;

public class TopicReadStore {
    private static TopicReadStore instance = null;

    public static synchronized TopicReadStore getInstance() {
        if (instance == null) {
            instance = new TopicReadStore();
        }
        return instance;
    }

    /**
     * lastReadAt must not be null. Example: a value of 1,000 ms is stored as 1,500, so a talk at
     * 1,400 is not after the stamp.
     */
    public void saveReadTime(int id, Date lastReadAt) {
        TopicReadData data = new TopicReadData();
        data.setTopicId(id);
        data.setUpdatedAtWhenLastOpened(new Date(lastReadAt.getTime()+500));  //+0.5s余裕もたせる

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(data);
        realm.commitTransaction();
        realm.close();
    }


    /**
     * The topic's lastReadAt is left as it was when no stamp exists for its id.
     */
    public void fillLastOpened(Topic topic) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        TopicReadData data = realm.where(TopicReadData.class).equalTo("topicId", Integer.valueOf(topic.getId())).findFirst();
        if (data != null) {
            topic.setLastReadAt(data.getUpdatedAtWhenLastOpened());
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Takes a mixed collection and fills only the elements that are Topic instances, skipping the
     * rest. All lookups share one Realm and one transaction.
     */
    public void fillLastOpened(Collection<?> wrappers) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Object wrapper : wrappers) {
            if (wrapper instanceof Topic) {
                Topic topic = (Topic) wrapper;
                TopicReadData data = realm.where(TopicReadData.class).equalTo("topicId", Integer.valueOf(topic.getId())).findFirst();
                if (data != null) {
                    topic.setLastReadAt(data.getUpdatedAtWhenLastOpened());
                }
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Each entry gets a flag through setRead: false when it has no last-talk time, true when it
     * has no stamp, and otherwise whether its last talk is after the stamp. Example: with a stamp
     * of 1,500, a talk at 2,000 gives true and a talk at 1,400 gives false. The method returns the
     * flag of the last entry, or true for an empty list.
     */
    public boolean markReadStates(List<TopicIdWithLastTalkedAt> topicIds) {
        boolean state = true;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (TopicIdWithLastTalkedAt id : topicIds) {
            // A topic never opened counts as having new talk, whatever the entry before it got.
            state = true;
            int topicId = id.getId();
            Date dateTalkedLast = id.getLastTalkedAt();
            if (dateTalkedLast != null) {
                TopicReadData data = realm.where(TopicReadData.class).equalTo("topicId", Integer.valueOf(topicId)).findFirst();
                if (data != null) {
                    state = dateTalkedLast.after(data.getUpdatedAtWhenLastOpened());
                }
            } else {
                state = false;
            }
            id.setRead(state);
        }
        realm.commitTransaction();
        realm.close();

        return state;
    }

    /**
     * 全削除
     */
    public void clearAll() {
        // After this every topic looks never opened, both to markReadStates and to fillLastOpened.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(TopicReadData.class);
        realm.commitTransaction();
        realm.close();
    }
}
