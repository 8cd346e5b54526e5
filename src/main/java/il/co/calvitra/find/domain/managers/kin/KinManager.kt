/*
 * Wraps the Kin SDK for the app. It gets a JWT from the backend (kept in preferences), starts the
 * SDK with it, and then runs earn, spend and pay-to-user orders. Each order first gets a signed
 * JWT from IKinApi, for either a server-defined request or a locally built CustomOffer, then hands
 * it to the matching Kin call wrapped as a Completable. The kinIsInit flag, set only from the
 * start callbacks, gates the marketplace, wallet and balance-observer calls, so kinInit must
 * succeed before those are used. Start, migration and balance listeners are held in fields and
 * notified from Kin callbacks.
 */
package il.co.calvitra.find.domain.managers.kin

import android.annotation.SuppressLint
import android.app.Activity

import il.co.calvitra.find.data.restAPI.kin.IKinApi
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.CustomOffer
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.EarnOrSpendRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.JwtRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferResponse
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferType
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.ValidateResponse
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper

import io.reactivex.Completable
import io.reactivex.Single

import java.util.Calendar
import java.util.Random
import java.util.UUID

import kin.devplatform.Environment
import kin.devplatform.Kin
import kin.devplatform.KinCallback
import kin.devplatform.KinMigrationListener
import kin.devplatform.base.Observer
import kin.devplatform.data.model.Balance
import kin.devplatform.data.model.OrderConfirmation
import kin.devplatform.exception.KinEcosystemException

class KinManager(var activity: Activity,
                 val rx: IAhalRxHelper,
                 val preference: IPreferenceManager,
                 val kinApi: IKinApi): IKinManager{
    /**
     * True only after Kin.start reports success; a start failure or a throw from launchMarketplace
     * sets it back to false, and nothing else raises it again except another successful start.
     */
    var kinIsInit = false
    private var kinBalanceCallback : IKinManager.KinBalanceCallback? = null
    private var migrationCallback : IKinManager.KinMigrationCallback? = null
    /**
     * Listeners are never removed, and registering the same listener twice makes it hear each
     * start result twice.
     */
    private var startedCallbacks = ArrayList<IKinManager.KinStartCallback>()

    /**
     * With no saved JWT, it registers the Kin user id first and saves the returned token before
     * starting; otherwise it starts straight away with the saved one. Listeners must be added
     * through setOnIsKinStarted before this call, or they miss the result.
     */
    @SuppressLint("CheckResult")
    override fun kinInit(){
        val jwt = preference.getJwtToken()
        if (jwt.isNullOrEmpty()){
            // The subscription is not kept, so it cannot be cancelled; on error nothing is retried
            // and the start listeners are told of the failure.
            getUserToken().subscribe(
                {response ->
                    preference.saveJwtToken(response.jwt)
                    startKin(response.jwt) },
                {error ->
                    error.printStackTrace()
                    startedCallbacks.forEach { listener -> listener.onKinFailure() } }
            )
        } else {
            startKin(jwt)
        }
    }

    /**
     * Returns the saved Kin user id, creating and saving one only when none is stored (null or
     * empty), so repeated calls give the same id.
     */
    override fun getKinUserId(): String {
        val userId = preference.getUserId().toString()
        var kinUserId = preference.getKinUserId()
        if (kinUserId.isNullOrEmpty()){
            kinUserId = generateKinUserId(userId)
            preference.saveKinUserId(kinUserId)
        }
        return kinUserId
    }

    /**
     * Builds a Kin user id as a random UUID drawn from a cryptographic random source, so it does not reveal the shared user id.
     */
    private fun generateKinUserId(id: String): String{
        return UUID.randomUUID().toString()
    }

    /**
     * Does nothing before a successful start. If the marketplace launch throws, the flag is
     * cleared, so wallet and balance calls are refused until kinInit succeeds again.
     */
    override fun launchKinMarket(){
        if (kinIsInit){
            try {
                Kin.launchMarketplace(activity)
            } catch (e: Exception){
                kinIsInit = false
            }
        }

    }

    private fun startKin(jwt: String){
        try {
            // Uses the production environment. The callbacks update kinIsInit before notifying
            // listeners, so a listener that calls back into this class sees the new state.
            Kin.start(activity.applicationContext, jwt, Environment.getProduction(), object : KinCallback<Void> {
                override fun onFailure(error: KinEcosystemException?) {
                    kinIsInit = false
                    startedCallbacks.forEach { listener -> listener.onKinFailure() }
                }

                override fun onResponse(response: Void?) {
                    kinIsInit = true
                    startedCallbacks.forEach { listener -> listener.onKinStarted() }
                }
            }, object : KinMigrationListener {
                override fun onFinish() { migrationCallback?.onKinFinishMigration() }
                override fun onError(e : Exception?) { migrationCallback?.onKinMigrationError() }
                override fun onStart() { migrationCallback?.onKinStartedMigration() }
            })
        } catch (e: Exception){
            // A synchronous throw from Kin.start leaves the flag false and notifies the start
            // listeners of the failure.
            kinIsInit = false
            startedCallbacks.forEach { listener -> listener.onKinFailure() }
        }
    }

    override fun setOnIsKinStarted(callback: IKinManager.KinStartCallback) {startedCallbacks.add(callback)}
    /**
     * Replaces any earlier migration callback rather than adding to it.
     */
    override fun setOnIsKinMigrated(callback: IKinManager.KinMigrationCallback) {migrationCallback = callback}

    /**
     * Token requests are made for the Kin user id, not the app's own user id.
     */
    override fun getUserToken(): Single<JwtRequest> {
        val kinUserId = getKinUserId()
        return kinApi.registerUser(kinUserId).compose { rx.setup(it) }
    }

    /**
     * The observer is attached only here and only when Kin is already started; before that the
     * callback is stored but receives no balance updates until this is called again.
     */
    override fun setKinCashCallback(callback: IKinManager.KinBalanceCallback){
        kinBalanceCallback = callback
        if (kinIsInit) {
            try {
                Kin.addBalanceObserver(balanceObserver)
            } catch (e: Exception){}
        }
    }

    /**
     * The observer is detached only if a callback was set, and any throw from the SDK is ignored,
     * so the callback is always cleared.
     */
    override fun removeKinCashCallback() {
        kinBalanceCallback?.let{
            try { Kin.removeBalanceObserver(balanceObserver) } catch (e: Throwable){}
        }
        kinBalanceCallback = null
    }

    /**
     * Before a successful start this fails at once with a bare Error; a throw from
     * getPublicAddress also becomes an error Single instead of escaping.
     */
    override fun getWallet(): Single<String> {
        if (kinIsInit){
            return try {
                Single.just(Kin.getPublicAddress()).compose { rx.setup(it) }
            } catch (e: Throwable) {
                Single.error(e)
            }
        }
        return Single.error(Error())
    }

    @SuppressLint("CheckResult")
    override fun earn(earnRequest: EarnOrSpendRequest): Completable{
        return kinApi.earnKins(earnRequest)
            .compose { rx.setup(it) }
            .flatMapCompletable { jwt ->
                kinEarn(jwt)
            }
    }

    /**
     * Builds an EARN offer where this Kin user is the recipient and there is no sender, has the
     * backend sign it, then requests the payment with that JWT.
     */
    override fun earn(title: String, description: String, amount: Int): Completable {
        val offerType = OfferType.EARN
        val offer = CustomOffer.Offer(id = generateOfferId(), amount = amount)
        val recipient = CustomOffer.Recipient(user_id = getKinUserId(), title = title, description = description)
        val payload = CustomOffer.Payload(offer = offer, sender = null, recipient = recipient)
        val customOffer = CustomOffer(offerType.value, payload)

        return signOffer(customOffer)
            .compose { rx.setup(it) }
            .flatMapCompletable { jwt ->
                kinEarn(jwt)
            }
    }

    /**
     * Completable.create is lazy, so Kin.requestPayment runs only on subscription, once per
     * subscriber. A non-null confirmation completes it, a null one emits nothing, and a null error
     * is replaced with a plain Error. The isDisposed checks stop late SDK callbacks from emitting
     * to a disposed subscriber.
     */
    private fun kinEarn(jwt: JwtRequest) : Completable {
        return Completable.create { emitter ->
            try {
                Kin.requestPayment(jwt.jwt, object : KinCallback<OrderConfirmation> {
                    override fun onResponse(response: OrderConfirmation?) {
                        if (!emitter.isDisposed){
                            response?.let{ emitter.onComplete() }
                        }
                    }
                    override fun onFailure(error: KinEcosystemException?) {
                        if (!emitter.isDisposed){
                            if (error != null) emitter.onError(error)
                            else emitter.onError(Error("Ooops!"))
                        }
                    }
                })
            } catch (e: Throwable){
                emitter.onError(e)
            }
        }
            .compose { rx.setup(it) }
    }

    override fun spend(earnRequest: EarnOrSpendRequest): Completable{
        return kinApi.spendKins(earnRequest)
            .compose { rx.setup(it) }
            .flatMapCompletable { jwt ->
                kinSpend(jwt)
            }
    }

    /**
     * Mirrors the earn path, with this Kin user as sender and no recipient, and it ends in
     * Kin.purchase.
     */
    override fun spend(title: String, description: String, amount: Int): Completable {
        val offerType = OfferType.SPEND
        val offer = CustomOffer.Offer(id = generateOfferId(), amount = amount)
        val sender = CustomOffer.Sender(user_id = getKinUserId(), title = title, description = description)
        val payload = CustomOffer.Payload(offer = offer, sender = sender, recipient = null)
        val customOffer = CustomOffer(offerType.value, payload)

        return signOffer(customOffer)
            .compose { rx.setup(it) }
            .flatMapCompletable { jwt ->
                kinSpend(jwt)
            }
    }

    /**
     * Same callback-to-Completable handling as kinEarn, applied to Kin.purchase.
     */
    private fun kinSpend(jwt: JwtRequest) : Completable{
        return Completable.create { emitter ->
            try {
                Kin.purchase(jwt.jwt, object : KinCallback<OrderConfirmation> {
                    override fun onResponse(response: OrderConfirmation?) {
                        if (!emitter.isDisposed){
                            response?.let{ emitter.onComplete() }
                        }
                    }
                    override fun onFailure(error: KinEcosystemException?) {
                        if (!emitter.isDisposed){
                            if (error != null) emitter.onError(error)
                            else emitter.onError(Error("Ooops!"))
                        }
                    }
                })
            } catch (e: Throwable){
                emitter.onError(e)
            }
        }
            .compose { rx.setup(it) }
    }

    override fun payToUser(offer_id: String, sender_id: String, recipient_id: String): Completable{
        return kinApi.payToUser(offer_id, sender_id, recipient_id)
            .compose { rx.setup(it) }
            .flatMapCompletable { jwt ->
                kinPayToUser(jwt)
            }
    }

    /**
     * This Kin user is the sender and userId the recipient; both sides get the same title and
     * description.
     */
    override fun payToUser(title: String, description: String, amount: Int, userId: String): Completable {
        val offerType = OfferType.PAY
        val offer = CustomOffer.Offer(id = generateOfferId(), amount = amount)
        val sender = CustomOffer.Sender(user_id = getKinUserId(), title = title, description = description)
        val recipient = CustomOffer.Recipient(user_id =  userId, title = title, description = description)
        val payload = CustomOffer.Payload(offer = offer, sender = sender, recipient = recipient)
        val customOffer = CustomOffer(offerType.value, payload)

        return signOffer(customOffer)
            .compose { rx.setup(it) }
            .flatMapCompletable { jwt ->
                kinPayToUser(jwt)
            }
    }

    /**
     * Same callback-to-Completable handling as kinEarn, applied to Kin.payToUser.
     */
    private fun kinPayToUser(jwt: JwtRequest) : Completable {
        return Completable.create { emitter ->
            try {
                Kin.payToUser(jwt.jwt, object : KinCallback<OrderConfirmation> {
                    override fun onResponse(response: OrderConfirmation?) {
                        if (!emitter.isDisposed){
                            response?.let{ emitter.onComplete() }
                        }
                    }
                    override fun onFailure(error: KinEcosystemException?) {
                        if (!emitter.isDisposed){
                            if (error != null) emitter.onError(error)
                            else emitter.onError(Error("Ooops!"))
                        }
                    }
                })
            } catch (e: Throwable){
                emitter.onError(e)
            }
        }
            .compose { rx.setup(it) }
    }

    /**
     * All locally built offers pass through here to get the JWT that the Kin order calls need.
     */
    override fun signOffer(offer: CustomOffer) : Single<JwtRequest> {
        return kinApi.signOffer(offer)
            .compose { rx.setup(it) }
    }

    /**
     * Looks up an existing order by offer id and completes on a non-null confirmation; it does not
     * start a new order.
     */
    override fun orderConfirmation(offerId: String) : Completable{
        return Completable.create { emitter ->
            try {
                Kin.getOrderConfirmation(offerId, object : KinCallback<OrderConfirmation> {
                    override fun onResponse(response: OrderConfirmation?) {
                        if (!emitter.isDisposed){
                            response?.let{ emitter.onComplete() }
                        }
                    }
                    override fun onFailure(error: KinEcosystemException?) {
                        if (!emitter.isDisposed){
                            if (error != null) emitter.onError(error)
                            else emitter.onError(Error("Ooops!"))
                        }
                    }
                })
            } catch (e: Throwable){
                emitter.onError(e)
            }
        }
            .compose { rx.setup(it) }
    }

    @SuppressLint("CheckResult")
    override fun jwtValidate(jwtRequest: JwtRequest): Single<ValidateResponse> {
         return kinApi.validateJwtToken(jwtRequest)
             .compose { rx.setup(it) }
    }

    @SuppressLint("CheckResult")
    override fun getOffers(): Single<List<OfferResponse>> {
        return kinApi.getOffers()
            .compose { rx.setupList(it) }
    }

    /**
     * Joins the current epoch milliseconds and a random int with no separator; for example, 1000
     * and -42 give "1000-42".
     */
    private fun generateOfferId(): String{
        return "${Calendar.getInstance().time.time}${Random().nextInt()}"
    }

    /**
     * One instance is created with the manager, so removeBalanceObserver receives the same object
     * that was added. Because the callback field is read on each change, a replaced callback takes
     * effect without registering again, and null balances are skipped.
     */
    private val balanceObserver : Observer<Balance> = object :
            Observer<Balance> {
        override fun onChanged(balance: Balance?) { balance?.let{ kinBalanceCallback?.let {it.onBalanceChanged(balance) } } }
    }
}
