/*
 * Contract for Kin operations, each returned as an RxJava Single. Five of the seven calls produce
 * a JwtRequest token: earning, spending, paying another user, registering a user and signing a
 * custom offer. getOffers yields a plain list of offers. validateJwtToken takes a JwtRequest and
 * returns a ValidateResponse. Callers pass domain objects such as EarnOrSpendRequest and
 * CustomOffer, and the implementation maps them to raw HTTP parameters.
 */
package il.co.calvitra.find.data.restAPI.kin

import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.CustomOffer
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.EarnOrSpendRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.JwtRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferResponse
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.ValidateResponse

import io.reactivex.Single

interface IKinApi {
    fun earnKins(earnOrSpendRequest: EarnOrSpendRequest): Single<JwtRequest>
     fun getOffers(): Single<List<OfferResponse>>
    fun payToUser(offer_id:String,sender_id:String,recipient_id:String): Single<JwtRequest>
    fun registerUser(user_id:String): Single<JwtRequest>
    fun signOffer(offer: CustomOffer): Single<JwtRequest>
    fun spendKins(earnOrSpendRequest: EarnOrSpendRequest): Single<JwtRequest>
    fun validateJwtToken(jwt: JwtRequest): Single<ValidateResponse>
}
