// Stand-in for the unserved Realm library: field conditions matched against the in-memory objects of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each findAll reads the named fields reflectively in one pass over the objects stored at that
 * moment, and keeps an object only if every condition, in the order added, matches. Realm's
 * results, by contrast, follow later writes.
 */
public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final Integer value) {
        return add(fieldName, new Condition() {
            @Override public boolean matches(Object v) {
                return value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value;
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final long value) {
        return add(fieldName, new Condition() {
            @Override public boolean matches(Object v) {
                return v instanceof Number && ((Number) v).longValue() > value;
            }
        });
    }

    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fields.size() && matches; i++) {
                matches = conditions.get(i).matches(Realm.get(fields.get(i), object));
            }
            if (matches) found.add(object);
        }
        return new RealmResults<>(found);
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(Realm.field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }
}
