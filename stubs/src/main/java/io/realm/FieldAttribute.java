// Stand-in for the unserved Realm library: attributes of a schema field.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
