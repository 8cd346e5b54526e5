// Stand-in for the Realm Java SDK: a query over one class of the in-memory store. Conditions are
// ANDed; or() starts a new group, so a.or().b matches objects matching a or b.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // An unknown field name throws only when a find runs, not here when the condition is added
        // as in Realm.
        return add(o -> equal(Realm.fieldValue(o, fieldName), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(o -> equal(Realm.fieldValue(o, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(o -> !equal(Realm.fieldValue(o, fieldName), value));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(o -> Realm.fieldValue(o, fieldName) == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(o -> Realm.fieldValue(o, fieldName) != null);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, find());
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (realm.configuration.store) {
            for (E object : realm.storedObjects(clazz)) {
                if (matches(object)) found.add(object);
            }
        }
        return found;
    }

    private boolean matches(Object object) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    private RealmQuery<E> add(Condition condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    private static boolean equal(Object fieldValue, Object value) {
        if (fieldValue instanceof Number && value instanceof Number) {
            // Numbers compare by longValue, so a double field holding 1.5 equals 1, where Realm
            // rejects an Integer condition on a non-integer field.
            return ((Number) fieldValue).longValue() == ((Number) value).longValue();
        }
        return fieldValue == null ? value == null : fieldValue.equals(value);
    }
}
