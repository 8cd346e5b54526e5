/*
 * Pairs a user id with a kin_user_id, both held as Strings.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class KinUserIdUpdateRequest (
    val user_id: String,
    val kin_user_id: String
)
