/*
 * Stores a chat message as a Realm object keyed by client_id, with sender and receiver ids, a
 * body, a numeric status and date strings. The companion object holds field-name and body-prefix
 * constants.
 */
package il.co.calvitra.find.data.restAPI.find.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every argument has a default, so Realm can build instances without arguments, and the class
 * stays open so Realm can subclass it.
 */
open class Message(
    @PrimaryKey
    var client_id : Long = 0,
    var body : String? = null,
    var to_user : Int = 0,
    var from_user : Int = 0,
    var message_id : Long = 0,
    var status : Int = 0,
    var created_date : String? = null,
    var realDateCreated: String? = null,
    var isOnline: Boolean = true
) : RealmObject() {

    enum class MessageStatus {
        NEW,Sent,Read
    }

    companion object {
        const val FROM_USER = "from_user"
        const val TO_USER = "to_user"
        const val IMG_PREFIX = "FindImage1105"
        const val BLOCK_PREFIX = "SYSTEM_ERROR_BLOCKED "
    }
}
