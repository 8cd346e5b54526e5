/*
 * Wraps an offers value of a caller-chosen type T, which may itself be nullable.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

data class OffersResponse<T>(
         val offers: T
)
