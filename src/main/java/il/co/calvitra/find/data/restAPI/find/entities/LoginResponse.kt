/*
 * Holds a user's id, picture, description and an optional kin_user_id.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class LoginResponse(
    val user_id : Int,
    val profile_pic_android : String,
    val description : String,
    val kin_user_id : String?
)
