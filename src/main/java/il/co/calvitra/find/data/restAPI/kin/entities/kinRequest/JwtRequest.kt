/*
 * Wraps a single non-null JWT string as a one-field request object.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

data class JwtRequest(val jwt: String)
