/*
 * Realm schema migration that steps the stored version up through numbered checks, starting at
 * oldVersion.
 */
package il.co.calvitra.find.utils

import io.realm.DynamicRealm
import io.realm.RealmMigration

class RealmMigrations : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        var version = oldVersion

        if (version < 3) {
            version  = 3
        }


    }
}
