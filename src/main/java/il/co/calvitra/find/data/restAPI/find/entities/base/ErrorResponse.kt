/*
 * Error payload in which code, message and stack are all nullable.
 */
package il.co.calvitra.find.data.restAPI.find.entities.base

data class ErrorResponse(
    val code: Int?,
    val message: String?,
    val stack: String?
)
