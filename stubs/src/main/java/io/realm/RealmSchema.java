// Stand-in for the unserved Realm library: the class list of a Realm, as a migration edits it (no migration runs, as the store starts empty in memory).
package io.realm;

public class RealmSchema {
    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }
}
