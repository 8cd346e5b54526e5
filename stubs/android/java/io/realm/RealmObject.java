// Stand-in for the Realm Java SDK: base class of stored objects. The store keeps field-for-field copies
// (Object.clone) of what the app hands it, so, as in Realm, an object the app made stays unmanaged.
package io.realm;

public abstract class RealmObject implements Cloneable {

    // transient: Gson leaves it out of the app's JSON.
    transient boolean realmDeleted;

    /** False once the stored object has been deleted; objects never stored are valid. */
    public boolean isValid() {
        return !realmDeleted;
    }

    RealmObject copyForRealm() {
        try {
            return (RealmObject) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
