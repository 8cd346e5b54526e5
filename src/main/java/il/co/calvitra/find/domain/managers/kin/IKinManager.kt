/*
 * Declares the contract for Kin operations, returning one-shot results as RxJava Single or
 * Completable and ongoing events through three nested callback interfaces. A caller registers a
 * balance, start or migration listener with the matching setter, and only the balance listener has
 * a removal method here. Earning, spending and paying each have two overloads: one takes a
 * prebuilt request, the other loose title, description and amount fields.
 */
package il.co.calvitra.find.domain.managers.kin

import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.CustomOffer
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.EarnOrSpendRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.JwtRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferResponse
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.ValidateResponse
import io.reactivex.Completable
import io.reactivex.Single
import kin.devplatform.data.model.Balance

interface IKinManager {
    fun kinInit()
    fun getUserToken(): Single<JwtRequest>
    fun orderConfirmation(offerId: String): Completable
    fun getKinUserId(): String

    fun signOffer(offer: CustomOffer): Single<JwtRequest>
    fun jwtValidate(jwtRequest: JwtRequest): Single<ValidateResponse>
    /**
     * The first overload names an offer and both parties by id, while the second describes the
     * payment itself and names only the recipient.
     */
    fun payToUser(offer_id: String, sender_id: String, recipient_id: String): Completable
    fun payToUser(title: String, description: String, amount: Int, userId: String): Completable

    fun getOffers(): Single<List<OfferResponse>>

    fun earn(earnRequest: EarnOrSpendRequest): Completable
    fun earn(title: String, description: String, amount: Int): Completable

    fun spend(earnRequest: EarnOrSpendRequest): Completable
    fun spend( title: String, description: String, amount: Int): Completable

    fun getWallet(): Single<String>
    fun launchKinMarket()

    fun setKinCashCallback(callback: KinBalanceCallback)
    fun removeKinCashCallback()

    fun setOnIsKinStarted(callback: KinStartCallback)

    fun setOnIsKinMigrated(callback: KinMigrationCallback)

    interface KinBalanceCallback {
        fun onBalanceChanged(balance: Balance)
        fun onError(error: Throwable)
    }

    interface KinStartCallback {
        fun onKinStarted()
        fun onKinFailure()
    }

    /**
     * Three signals cover migration: its start, its finish and an error, none of them carrying
     * data.
     */
    interface KinMigrationCallback {
        fun onKinStartedMigration()
        fun onKinFinishMigration()
        fun onKinMigrationError()
    }
}
