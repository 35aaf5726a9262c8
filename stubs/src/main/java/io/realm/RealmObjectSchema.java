// Stand-in for the unserved Realm library: one class of a schema; its PRIMARY_KEY field keys the in-memory store.
package io.realm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Set<String> fieldNames = new HashSet<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fieldNames.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            Realm.schemaPrimaryKeys.put(className, fieldName);
        }
        return this;
    }
}
