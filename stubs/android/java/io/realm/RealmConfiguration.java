// Stand-in for the Realm Java SDK: a configuration opens the in-memory store of the default realm
// file (see Realm), shared by every Realm instance opened with it, on any thread.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmConfiguration {

    /** Stored objects: class -> primary key -> object, in insertion order. Guarded by itself. */
    final Map<Class<?>, LinkedHashMap<Object, RealmObject>> store = Realm.file();
    private RealmConfiguration() {
    }

    public static class Builder {
        /** Kept by no one: the in-memory store has no schema to version. */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * Ignored here, unlike Realm, which runs it on schema change.
         */
        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
