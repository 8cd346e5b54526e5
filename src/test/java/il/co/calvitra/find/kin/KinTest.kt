/*
 * Checks the app's Kin flow end to end: registration at login, the first-start dialog and
 * marketplace, and spend and pay orders. KinOrders reads what reached Kin through its test hooks,
 * decoding each order JWT's claims and asking the backend whether it signed it. shown and tap find
 * a dialog fragment by type and press one of its views. Each order test notes the last order JWT
 * first, acts through the UI, then waits for a new JWT and checks its sub, sender, recipient and
 * amount.
 */
package il.co.calvitra.find.kin

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import il.co.calvitra.find.Backend
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.ui.dialog.FirstStartDialog
import il.co.calvitra.find.ui.base.BaseDialog
import il.co.calvitra.find.ui.base.IBaseView
import il.co.calvitra.find.ui.dialog.KinSpendDialog
import il.co.calvitra.find.ui.dialog.KinTransactionsDialog
import kin.devplatform.Kin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.net.URLEncoder
import java.util.Base64

/** What the Kin backend and the Kin SDK stand-in saw of the app's orders. */
object KinOrders {
    /**
     * Base64url-decodes only the middle part of the JWT, its claims; the signature is not checked
     * here.
     */
    fun claims(jwt: String): JsonObject =
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(jwt.split(".")[1]))).asJsonObject

    /** True when the Kin backend says it signed this JWT. */
    fun valid(jwt: String): Boolean = JsonParser.parseString(URL(Backend.server.url() + "/validate?jwt="
            + URLEncoder.encode(jwt, "UTF-8")).readText()).asJsonObject.get("is_valid").asBoolean

    /** Runs the looper until a new order reached the stand-in, and returns its JWT's claims after checking the signature. */
    fun next(before: String?): JsonObject {
        // An order counts as new only when its JWT differs from the one noted before, so an order
        // left by an earlier step is not returned again.
        TestApp.waitFor("an order") { Kin.lastOrderJwtForTests() != null && Kin.lastOrderJwtForTests() != before }
        assertTrue(valid(Kin.lastOrderJwtForTests()))
        return claims(Kin.lastOrderJwtForTests())
    }
}

/** The fragment of that type the activity holds (a dialog on screen), if any. */
inline fun <reified T> FragmentActivity.shown(): T? = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

/**
 * Throws if no fragment of that type is shown; otherwise it presses the view with that id inside
 * it.
 */
inline fun <reified T : Fragment> FragmentActivity.tap(id: Int) = shown<T>()!!.requireView().findViewById<View>(id).performClick()

@RunWith(RobolectricTestRunner::class)
class KinTest {
    @Test
    fun kinStartsOpensTheMarketAndSpendReachesTheStandIn() {
        val main = TestApp.logIn().get()
        val app = RuntimeEnvironment.getApplication() as FindApplication
        TestApp.waitFor("the first-start dialog") { main.shown<FirstStartDialog>()?.view != null }
        val jwt = app.pref.getJwtToken()!!
        assertTrue(KinOrders.valid(jwt))
        val serverKinId = Backend.server.userByFacebookId("100001").get("kin_user_id").asString
        // The Kin user id comes from the server's record for Noa (100001), and the same id appears
        // in the JWT and in the preferences.
        assertEquals(serverKinId, KinOrders.claims(jwt).get("user_id").asString)
        assertEquals(serverKinId, app.pref.getKinUserId())

        main.tap<FirstStartDialog>(R.id.dialog_ok_fsd)
        TestApp.waitFor("the dialog closed") { main.shown<FirstStartDialog>() == null }
        assertFalse(app.pref.isUserInited())
        // Confirming the first-start dialog opens the Kin marketplace, and so does selecting the
        // fifth tab.
        assertEquals(Kin.ACTION_MARKETPLACE, shadowOf(main).nextStartedActivity.action)
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(4)!!.select()
        assertEquals(Kin.ACTION_MARKETPLACE, shadowOf(main).nextStartedActivity.action)

        val before = Kin.lastOrderJwtForTests()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        main.findViewById<View>(R.id.support_us_btn).performClick()
        TestApp.waitFor("the spend dialog") { main.shown<KinSpendDialog>()?.view != null }
        main.tap<KinSpendDialog>(R.id.dialog_ok)
        // The thank-you toast shows at the tap, before the order reaches Kin.
        assertEquals(main.getString(R.string.thank_you_for_support), ShadowToast.getTextOfLatestToast())
        val order = KinOrders.next(before)
        assertEquals("spend", order.get("sub").asString)
        assertEquals(serverKinId, order.getAsJsonObject("sender").get("user_id").asString)
        assertEquals(5, order.getAsJsonObject("offer").get("amount").asInt)
        // No confirmation is switched on in this test, so the last toast ends as "Order not paid".
        TestApp.waitFor("the unpaid outcome") { ShadowToast.getTextOfLatestToast() == "Order not paid" }
    }

    @Test
    fun payToAnotherUserCarriesTheServersKinIdsAlsoAfterLoggingInAgain() {
        TestApp.logIn()
        val app = RuntimeEnvironment.getApplication() as FindApplication
        TestApp.waitFor("Kin registered") { !app.pref.getJwtToken().isNullOrEmpty() }
        // After a logout and a new login, the Kin id is still the server's one rather than a new
        // local one.
        app.pref.logout()
        val main = TestApp.logIn().get()
        val myKinId = Backend.server.userByFacebookId("100001").get("kin_user_id").asString
        assertEquals(myKinId, app.pref.getKinUserId())

        val offers = listOf(false, true).map { confirm ->
            Kin.confirmOrdersForTests(confirm)
            try {
                val before = Kin.lastOrderJwtForTests()
                // The transfer dialog is queued on the activity's dialog list and shown through
                // showDialogs, as the app shows its own dialogs.
                main.dialogList.add(KinTransactionsDialog.newInstance(Bundle().apply {
                    putInt("amount", 8); putString("senderName", "Noa")
                    putString("receiverKinId", "kin-100002"); putString("receiverName", "Itai")
                }) as BaseDialog<IBaseView>)
                main.showDialogs()
                TestApp.waitFor("the transfer dialog") { main.shown<KinTransactionsDialog>()?.view != null }
                main.tap<KinTransactionsDialog>(R.id.dialog_ok)
                // The "being transferred" toast comes at the tap; the final toast depends on
                // whether Kin confirms the order.
                assertEquals(main.getString(R.string.money_being_transferred), ShadowToast.getTextOfLatestToast())
                val order = KinOrders.next(before)
                assertEquals("pay_to_user", order.get("sub").asString)
                assertEquals(myKinId, order.getAsJsonObject("sender").get("user_id").asString)
                assertEquals("kin-100002", order.getAsJsonObject("recipient").get("user_id").asString)
                assertEquals(8, order.getAsJsonObject("offer").get("amount").asInt)
                val outcome = if (confirm) main.getString(R.string.money_transferred) else "Order not paid"
                TestApp.waitFor(outcome) { ShadowToast.getTextOfLatestToast() == outcome }
                order.getAsJsonObject("offer").get("id").asString
            } finally {
                Kin.confirmOrdersForTests(false)
            }
        }
        // Each of the two orders gets its own offer id.
        assertNotEquals(offers[0], offers[1])
    }
}
