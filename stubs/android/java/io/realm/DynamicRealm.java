// Stand-in for the Realm Java SDK: handed to RealmMigration; the in-memory store never migrates.
package io.realm;

public class DynamicRealm {
}
