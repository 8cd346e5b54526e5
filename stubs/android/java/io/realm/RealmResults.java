// Stand-in for the Realm Java SDK: query results, a snapshot list of the stored objects taken when
// the query ran (real RealmResults are live).
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Deletes these objects from the store; the results are empty afterwards. */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) return false;
        realm.delete(objects);
        // A snapshot, unlike live Realm results, must be cleared by hand.
        objects.clear();
        return true;
    }
}
