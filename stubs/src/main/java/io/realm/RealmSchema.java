// Stand-in for the unserved Realm library: the class list of a Realm, as a migration edits it.
package io.realm;

import java.util.HashSet;
import java.util.Set;

public class RealmSchema {
    private final Set<String> classNames = new HashSet<>();

    public RealmObjectSchema create(String className) {
        if (!classNames.add(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        return new RealmObjectSchema(className);
    }
}
