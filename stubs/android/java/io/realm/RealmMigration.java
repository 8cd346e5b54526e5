// Stand-in for the Realm Java SDK: schema migration hook (never called: the in-memory store starts empty).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
