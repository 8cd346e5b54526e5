/*
 * Pairs a subject with a payload that nests a required offer (an id and an integer amount) and an
 * optional sender and recipient, each described by a user id, title and description.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

data class CustomOffer(val subject: String, val payload: Payload) {
    /**
     * Only the sender and recipient may be null.
     */
    data class Payload(
            val offer: Offer,
            val sender: Sender?,
            val recipient: Recipient?
    )

    data class Offer(
            val id: String,
            val amount: Int
    )

    data class Sender(
            val user_id: String,
            val title: String,
            val description: String
    )

    data class Recipient(
            val user_id: String,
            val title: String,
            val description: String
    )

}
