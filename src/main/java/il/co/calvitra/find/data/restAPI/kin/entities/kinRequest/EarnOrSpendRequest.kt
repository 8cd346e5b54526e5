/*
 * Pairs an offer id with a user id, both non-null strings.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

data class EarnOrSpendRequest(val offerId: String, val userId: String)
