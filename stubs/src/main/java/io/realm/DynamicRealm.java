// Stand-in for the unserved Realm library: the untyped Realm handed to a migration.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
