/*
 * Holds a single mutable user id, the only field of this response.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class EditUserResponse (
    var user_id: Int
)
