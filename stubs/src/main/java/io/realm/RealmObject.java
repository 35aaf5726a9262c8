// Stand-in for the unserved Realm library: base class of the stored model classes.
package io.realm;

public abstract class RealmObject {
}
