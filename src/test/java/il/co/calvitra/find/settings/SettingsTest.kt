/*
 * Walks the settings tab and the support-us button of MainActivity after login. The first test
 * checks that the notification row writes the choice to preferences, that a new MainActivity shows
 * it, and that logout returns to SplashActivity with the login button. The second opens the
 * feedback mail chooser and the profile shortcut, then shares twice with Kin's order confirmation
 * off and then on, checking the earning dialog and the earned dialog that waits in
 * main.dialogList. The third closes the spend dialog with No, then confirms one after state is
 * saved and checks that it goes once the activity resumes.
 */
package il.co.calvitra.find.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.kin.shown
import il.co.calvitra.find.kin.tap
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import il.co.calvitra.find.ui.dialog.InformDialog
import il.co.calvitra.find.ui.dialog.KinSpendDialog
import il.co.calvitra.find.ui.fragments.SettingsFragment
import kin.devplatform.Kin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication() as FindApplication

    /**
     * Title text of the InformDialog on screen, or null when none is shown or its view does not
     * exist yet.
     */
    private fun informTitle(main: MainActivity) = main.shown<InformDialog>()?.view?.findViewById<TextView>(R.id.dialog_kin_title)?.text?.toString()

    @Test
    fun notificationChoiceIsKeptAndLogoutGoesBackToTheFacebookButton() {
        val main = TestApp.logIn().get()
        // Tab 3 holds the settings.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!.select()
        assertTrue(main.findViewById<Switch>(R.id.switch_notification).isChecked)
        // Clicking the row, not the switch itself, turns off the notifications, which start on.
        main.findViewById<View>(R.id.notification).performClick()
        assertFalse(app.pref.showNotification())

        // A freshly built MainActivity reads the switch from preferences, so the off choice is
        // kept.
        val fresh = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(fresh.findViewById<Switch>(R.id.switch_notification).isChecked)
        fresh.findViewById<View>(R.id.logout).performClick()
        assertFalse(app.pref.isUserRegistered())
        val intent = shadowOf(fresh).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // Built from the intent that logout started, the splash shows its login button because the
        // user is no longer registered.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertTrue(fresh.isFinishing)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.splash_login_facebook_button).visibility)
    }

    @Test
    fun rowsOpenMailProfileAndShareAndSharingEarnsThroughTheDialogQueue() {
        val main = TestApp.logIn().get()
        val settings = main.shown<SettingsFragment>()!!.requireView()
        // Settings opened as a tab hides its back button.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.toolbar_back_button).visibility)
        settings.findViewById<View>(R.id.feedback).performClick()
        // Feedback starts a chooser whose EXTRA_INTENT is the mail intent, with the app's subject.
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:feedback@find.example", mail.dataString)
        assertEquals(main.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        settings.findViewById<View>(R.id.profile).performClick()
        assertEquals(2, main.findViewById<ViewPager>(R.id.pager).currentItem)

        for (confirm in listOf(false, true)) {
            // false leaves the earn order unpaid and true confirms it, and the finally block
            // resets it to false so later code starts unconfirmed.
            Kin.confirmOrdersForTests(confirm)
            try {
                ShadowToast.reset()
                settings.findViewById<View>(R.id.share).performClick()
                val share = shadowOf(main).nextStartedActivityForResult
                assertEquals(main.getString(R.string.checkout_find_2),
                        share.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
                // Even a cancelled share result starts the earning flow.
                shadowOf(main).receiveResult(share.intent, Activity.RESULT_CANCELED, null)
                TestApp.waitFor("the earning dialog") { informTitle(main) == main.getString(R.string.dialog_kin_earn_title) }
                // A confirmed order queues the earned dialog behind the open earning dialog, while
                // an unpaid one shows "Order not paid" and queues nothing.
                if (confirm) TestApp.waitFor("the earned dialog queued") { main.dialogList.size == 1 }
                else TestApp.waitFor("the error") { ShadowToast.getTextOfLatestToast() == "Order not paid" }
                // Closing the earning dialog brings up the queued dialog, or leaves none on
                // screen.
                main.tap<InformDialog>(R.id.dialog_earned_ok)
                if (confirm) TestApp.waitFor("the earned dialog") { informTitle(main) == main.getString(R.string.dialog_kin_earned_title) }
                else TestApp.waitFor("no dialog") { main.shown<InformDialog>() == null }
            } finally {
                Kin.confirmOrdersForTests(false)
            }
        }
    }

    @Test
    fun supportUsClosesOnNoAndADismissalAfterStateSavingIsDoneOnResume() {
        val controller = TestApp.logIn()
        val main = controller.get()
        main.findViewById<View>(R.id.support_us_btn).performClick()
        TestApp.waitFor("the support dialog") { main.shown<KinSpendDialog>()?.view != null }
        assertEquals("5", main.shown<KinSpendDialog>()!!.requireView().findViewById<TextView>(R.id.dialog_kin_value).text.toString())
        // The last order JWT before confirming, so that a new spend order can be told apart later.
        val before = Kin.lastOrderJwtForTests()
        main.tap<KinSpendDialog>(R.id.dialog_no)
        TestApp.waitFor("the dialog closed") { main.shown<KinSpendDialog>() == null }

        main.findViewById<View>(R.id.support_us_btn).performClick()
        TestApp.waitFor("the support dialog") { main.shown<KinSpendDialog>()?.view != null }
        // Once state is saved, fragment transactions are not allowed, so OK sends the order but
        // leaves the dialog marked needDismiss until resume removes it.
        controller.pause().saveInstanceState(Bundle()).stop()
        main.tap<KinSpendDialog>(R.id.dialog_ok)
        TestApp.waitFor("the spend order") { Kin.lastOrderJwtForTests() != before }
        assertTrue(main.shown<KinSpendDialog>()!!.needDismiss)
        controller.start().resume()
        TestApp.waitFor("the dialog removed") { main.shown<KinSpendDialog>() == null }

        // The button opens a new dialog after the deferred dismissal.
        main.findViewById<View>(R.id.support_us_btn).performClick()
        TestApp.waitFor("the next dialog") { main.shown<KinSpendDialog>()?.view != null }
    }
}
