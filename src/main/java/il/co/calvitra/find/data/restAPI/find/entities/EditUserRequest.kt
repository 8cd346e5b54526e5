/*
 * Carries a user id with an optional new picture URL and description.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class EditUserRequest (
    val user_id: Int,
    val profile_pic_url_android: String?,
    val description: String?
)
