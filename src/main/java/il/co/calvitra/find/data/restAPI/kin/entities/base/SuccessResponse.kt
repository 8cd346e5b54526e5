/*
 * Holds a nullable id and a non-null message, both visible only within the module.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.base

data class SuccessResponse (
        internal val id: Int?, internal val message: String
)
