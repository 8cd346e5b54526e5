/*
 * Pairs a user id, held as a String, with a device token.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class FcmUpdateRequest (
    val user_id: String,
    val device_token: String
)
