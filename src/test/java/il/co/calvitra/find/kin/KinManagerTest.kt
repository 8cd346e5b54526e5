/*
 * Drives KinManager directly against the test backend. Each manager() call builds a fresh
 * KinManager over one shared PreferenceManager, so a test can see what a second manager picks up
 * from stored state. Rx results are turned into plain values by subscribing and then waiting on
 * the looper with TestApp.waitFor. Orders sent to the Kin SDK are read back through its test hooks
 * and KinOrders, and confirmOrdersForTests is always reset to false in a finally block.
 */
package il.co.calvitra.find.kin

import androidx.fragment.app.FragmentActivity
import com.google.gson.GsonBuilder
import il.co.calvitra.find.Backend
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.data.restAPI.kin.IKinRestAPI
import il.co.calvitra.find.data.restAPI.kin.KinApi
import il.co.calvitra.find.data.restAPI.kin.KinApiFactory
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferType
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferTypeParser
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.managers.kin.KinManager
import il.co.calvitra.find.domain.utils.preference.PreferenceManager
import il.co.calvitra.find.domain.utils.rx.AhalRxHelper
import io.reactivex.Completable
import kin.devplatform.Kin
import kin.devplatform.data.model.Balance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import studio.evvadex.ahal.data.restAPI.AhalRestApiBuilderHelper

@RunWith(RobolectricTestRunner::class)
class KinManagerTest {
    private val pref by lazy { PreferenceManager(activity.application) }
    /**
     * Backend.server is read before the activity is built, so the backend exists first; both
     * values are lazy, and the first use of pref builds the activity.
     */
    private val activity by lazy { Backend.server; Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    /**
     * Stays null until a balance callback fires, which the start test uses to tell whether a
     * callback got a balance.
     */
    private var balanceSeen: Balance? = null

    private fun manager() = KinManager(activity, AhalRxHelper(activity.lifecycle), pref, KinApiFactory.createApi())

    /**
     * The returned function reads a counter that the start callback increments, so a test can wait
     * for a given number of starts.
     */
    private fun started(kin: KinManager): () -> Int {
        var started = 0
        kin.setOnIsKinStarted(object : IKinManager.KinStartCallback {
            override fun onKinStarted() { started++ }
            override fun onKinFailure() {}
        })
        return { started }
    }

    /** true when it completed, false when it failed. */
    private fun outcome(order: Completable): Boolean {
        var result: Boolean? = null
        // Success sets true and any error sets false; the wait then runs the looper until one of
        // them has happened.
        order.subscribe({ result = true }, { result = false })
        TestApp.waitFor("the order's outcome") { result != null }
        return result!!
    }

    @Test
    fun kinUserIdIsMadeOnceAndKept() {
        val kin = manager()
        val id = kin.getKinUserId()
        assertTrue(id.isNotEmpty())
        // A second manager sees the same id, so it comes from preferences and is not made again.
        assertEquals(id, manager().getKinUserId())
        pref.saveKinUserId("kin-100001")
        // The first manager returns the newly saved id, so it reads preferences on each call
        // rather than keeping its own copy.
        assertEquals("kin-100001", kin.getKinUserId())
    }

    @Test
    fun kinInitRegistersOnlyWithoutAStoredJwtAndWalletAndBalanceFollowTheStart() {
        val kin = manager()
        val started = started(kin)
        val callback = object : IKinManager.KinBalanceCallback {
            override fun onBalanceChanged(balance: Balance) { balanceSeen = balance }
            override fun onError(error: Throwable) {}
        }
        // Before kinInit the wallet request ends in an error; ignoreElement keeps only completion
        // or error, so outcome gives false.
        assertFalse(outcome(kin.getWallet().ignoreElement()))
        kin.setKinCashCallback(callback)
        kin.kinInit()
        TestApp.waitFor("Kin started") { started() == 1 }
        // Registration stores a JWT whose user_id claim is this manager's Kin user id, and the
        // backend confirms it signed it.
        assertEquals(kin.getKinUserId(), KinOrders.claims(pref.getJwtToken()!!).get("user_id").asString)
        assertTrue(KinOrders.valid(pref.getJwtToken()!!))
        // The callback set before the start has not received a balance; only setting it again
        // afterwards brings one.
        assertNull(balanceSeen)
        kin.setKinCashCallback(callback)
        TestApp.waitFor("the balance") { balanceSeen != null }
        var wallet: String? = null
        kin.getWallet().subscribe { address -> wallet = address }
        TestApp.waitFor("the wallet") { wallet == Kin.getPublicAddress() }

        pref.saveJwtToken("stored.jwt.token")
        val again = manager()
        val startedAgain = started(again)
        again.kinInit()
        TestApp.waitFor("Kin started with the stored JWT") { startedAgain() == 1 }
        // With a JWT already stored, the new manager starts without replacing it.
        assertEquals("stored.jwt.token", pref.getJwtToken())
    }

    @Test
    fun aFailedRegistrationTellsTheStartListeners() {
        // the Kin backend cannot be reached
        val kin = KinManager(activity, AhalRxHelper(activity.lifecycle), pref,
                KinApi(AhalRestApiBuilderHelper().createRetrofitApi("http://127.0.0.1:1/", IKinRestAPI::class.java)))
        var failed = 0
        kin.setOnIsKinStarted(object : IKinManager.KinStartCallback {
            override fun onKinStarted() {}
            override fun onKinFailure() { failed++ }
        })
        kin.kinInit()
        TestApp.waitFor("the start listener told") { failed == 1 }
        // After the failure the start listener is told exactly once, and no JWT is kept.
        assertTrue(pref.getJwtToken().isNullOrEmpty())
    }

    @Test
    fun earnOffersMeAsRecipientAndOrdersCompleteOnlyWhenConfirmed() {
        val kin = manager()
        // Runs once with orders left unconfirmed and once with them confirmed; both the earn and
        // the confirmation outcomes follow that flag.
        for (confirm in listOf(false, true)) {
            Kin.confirmOrdersForTests(confirm)
            try {
                // The previous order's JWT is noted so that KinOrders.next waits for a different
                // one.
                val before = Kin.lastOrderJwtForTests()
                assertEquals(confirm, outcome(kin.earn("Earned 5 Kin", "For sharing", 5)))
                val order = KinOrders.next(before)
                assertEquals("earn", order.get("sub").asString)
                assertEquals(kin.getKinUserId(), order.getAsJsonObject("recipient").get("user_id").asString)
                // An earn order names only a recipient, the manager's own Kin user id, and has no
                // sender.
                assertFalse(order.has("sender"))
                assertEquals(confirm, outcome(kin.orderConfirmation(order.getAsJsonObject("offer").get("id").asString)))
            } finally {
                Kin.confirmOrdersForTests(false)
            }
        }
    }

    @Test
    fun offersAreUnwrappedWithTheirTypes() {
        Backend.server
        assertEquals(listOf(OfferType.EARN, OfferType.SPEND, OfferType.PAY),
                KinApiFactory.createApi().getOffers().blockingGet().map { it.type })
        val gson = GsonBuilder().registerTypeAdapter(OfferType::class.java, OfferTypeParser()).create()
        // The parser maps "pay_to_user" to PAY, but the capitalised "Earn" does not match and
        // yields null.
        assertEquals(OfferType.PAY, gson.fromJson("\"pay_to_user\"", OfferType::class.java))
        assertNull(gson.fromJson("\"Earn\"", OfferType::class.java))
    }
}
