/*
 * Carries two user ids, with flags for blocking and for blocking chat.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class BlockUsersRequest (
    val user_1: String,
    val user_2 : String,
    val block: Boolean,
    val block_chat : Boolean
)
