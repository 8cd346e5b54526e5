/*
 * Success payload with a nullable id and a required message, both module-internal.
 */
package il.co.calvitra.find.data.restAPI.find.entities.base

data class SuccessResponse(
    internal val id: Int?,
    internal val message: String
)
