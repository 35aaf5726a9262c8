// Stand-in for the unserved Realm library: the untyped Realm handed to a migration.
package io.realm;

public class DynamicRealm {
    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
