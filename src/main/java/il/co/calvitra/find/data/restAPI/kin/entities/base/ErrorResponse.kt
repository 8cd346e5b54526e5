/*
 * Holds an error's code, message and stack; any of them may be null.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.base

data class ErrorResponse (
        val code: Int?, val message: String?, val stack: String?
)
