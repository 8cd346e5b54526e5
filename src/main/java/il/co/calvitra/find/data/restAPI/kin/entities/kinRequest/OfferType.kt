/*
 * Lists the offer kinds, each paired with the string that stands for it in JSON.
 */
package il.co.calvitra.find.data.restAPI.kin.entities.kinRequest

enum class OfferType (val value: String){
    SPEND("spend"),
    EARN("earn"),
    PAY("pay_to_user")
}
