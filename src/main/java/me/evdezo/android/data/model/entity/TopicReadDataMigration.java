/*
 * Upgrades the Realm schema one step at a time. From version 0 it creates the TopicReadData table
 * with the same two fields as the entity and then counts as version 1. Any newer target without a
 * step here throws IllegalStateException; for example, 0 to 2 fails with "from v1 to v2".
 */
package me.evdezo.android.data.model.entity;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;

public class TopicReadDataMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            schema.create("TopicReadData")
              .addField("topicId", int.class, FieldAttribute.PRIMARY_KEY)
              .addField("updatedAtWhenLastOpened", Date.class);
            oldVersion++;
        }
        if (oldVersion < newVersion) {
            throw new IllegalStateException(String.format("Migration missing from v%d to v%d", Long.valueOf(oldVersion),
                    Long.valueOf(newVersion)));
        }
    }
}
