// Stand-in for the unserved Realm library: one class of a schema (no migration runs, as the store starts empty in memory).
package io.realm;

public class RealmObjectSchema {
    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
