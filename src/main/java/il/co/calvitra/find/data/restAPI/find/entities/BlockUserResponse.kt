/*
 * Holds one relation id, which stays null when the value is absent.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class BlockUserResponse(
    val relation_id: Long?
)
