/*
 * Holds one offer's id, title, type, amount and description, and a wallet_address that may be
 * null.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

data class OfferResponse(
    val id: String,
    val title: String,
    val type: OfferType,
    val amount: Int,
    val description: String,
    val wallet_address: String?)
