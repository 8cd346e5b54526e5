/*
 * Carries the single is_valid flag of a validation response.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

data class ValidateResponse(
    val is_valid: Boolean
)
