/*
 * Models a user profile as a Realm object keyed by id, with profile, location, chat-summary and
 * notification fields. When no id is passed, the constructor assigns one from a counter shared by
 * every instance in the process. dataString builds one display line from the work and college
 * fields.
 */
package il.co.calvitra.find.data.restAPI.find.entities

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.concurrent.atomic.AtomicInteger

open class ApiUser(
    @PrimaryKey
    var id: String? = null,
    var user_id: String? = null,
    var sn_id: String? = null,
    var fullName: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,
    var userEmail: String? = null,
    var access_token: String? = null,
    var profile_pic_url: String? = null,
    var gender: Int = -1,

    var college_name: String? = null,
    var current_work: String? = null,
    var description: String? = null,

    var birthday: String? = null,
    var age: Int? = null,
    var currentLongitude: Float? = null,
    var currentLatitude: Float? = null,
    var relationship_status: Int = 1,
    var intrested_in: Int = 0,

    var isGetNotifications: Boolean = false,

    var isMyProfileImage: Boolean? = null,
    var distance: Float? = null,
    var distance_formatted: String? = null,

    var last_message_date: String? = null,
    var last_message_body: String? = null,

    var profile_pic_url_android: String? = null,

    var unread: Int = 0,
    var kin_user_id:String? = null

) : RealmObject() {

    companion object {
        @Ignore
        val nextId = AtomicInteger()
    }

    init {
        // Users created without an id get a locally generated one
        if (id == null) {
            // The counter starts at 0, so the first user built without an id gets "1", the next
            // "2", and so on.
            id = nextId.incrementAndGet().toString()
        }
    }
    /**
     * Returns an empty string when both fields are null or empty. With work "Designer" and college
     * "MIT" it gives "Designer, MIT".
     */
    fun dataString(): String{
        var dataString = ""
        // This branch runs when at least one field is blank. So with only work "Designer" set, the
        // result is just "Designer", and no comma is added.
        if (current_work.isNullOrEmpty() || college_name.isNullOrEmpty()){
            if (!current_work.isNullOrEmpty()) {
                dataString = current_work.toString()
            } else if (!college_name.isNullOrEmpty()) {
                dataString = college_name.toString()
            }
        }else{
            dataString = current_work + ", " + college_name
        }
        return dataString
    }

}
