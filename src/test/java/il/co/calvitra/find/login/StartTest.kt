/*
 * Runs the splash screen under Robolectric through its start paths: a returning user restored from
 * storage, no network, cancelled or refused sign-ins, a denied location permission, and the chat
 * connection's life across screens. The sign-in follows the facebook.profile system property:
 * without it the login is cancelled, and with a file path that profile is used. Outcomes are read
 * from dialogs, from log lines under facebookLoginError, from the login button's visibility and
 * from the activity started next, and TestApp.waitFor polls them where the work runs later.
 */
package il.co.calvitra.find.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import il.co.calvitra.find.Backend
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.TestApp.waitFor
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The start, the sign-in's error paths and the chat connection's lifecycle, from the launcher screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private companion object {
        /**
         * The extra key under which the permission request carries the asked names, and its result
         * carries them back.
         */
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    }

    private val app get() = RuntimeEnvironment.getApplication() as FindApplication

    @Before
    @After
    fun signedIn() {
        // Running both before and after each test restores the default profile even when a test
        // cleared or repointed the property.
        System.setProperty("facebook.profile", TestApp.PROFILE)
    }

    /**
     * setup() takes the activity through create, start and resume, so its start-up checks have
     * already run.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup()

    private fun ActivityController<SplashActivity>.button() =
            get().findViewById<View>(R.id.splash_login_facebook_button)

    /**
     * Gives the shown MaterialDialogs whose title is the given string, in the order they were
     * shown, and drops any other dialogs.
     */
    private fun dialogs(title: Int) = ShadowDialog.getShownDialogs()
            .filter { (it as? MaterialDialog)?.titleView?.text == app.getString(title) }.map { it as MaterialDialog }

    @Test
    fun secondStartRestoresTheUserAndLogsInWithoutTheButton() {
        // Logs in, then takes the main screen through to destroy, as when the app is left.
        TestApp.logIn().pause().stop().destroy()
        val userId = app.pref.getUserId().toString()
        // the process starts again: what it held in memory is gone, preferences and Realm are kept
        app.user = null
        app.onCreate()
        assertEquals(userId, app.user?.user_id)
        assertEquals("Noa", app.user?.first_name)

        val splash = splash()
        // With a stored user the login button stays hidden and the splash moves on to MainActivity
        // by itself.
        assertEquals(View.GONE, splash.button().visibility)
        waitFor("the main screen") { splash.get().isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity.component?.className)
    }

    @Test
    fun withoutInternetTheSplashScreenSaysSoAndDoesNotSignIn() {
        TestApp.device()
        // With no active network, one no-internet dialog shows at start, and pressing login shows
        // a second instead of signing in.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = splash()
        assertEquals(1, dialogs(R.string.no_internet).size)

        splash.button().performClick()
        waitFor("the sign-in to be refused") { dialogs(R.string.no_internet).size == 2 }
        // No Facebook user id is stored, so the sign-in never got a profile.
        assertEquals("", app.pref.getFacebookUserId())
        dialogs(R.string.no_internet).last().getActionButton(DialogAction.POSITIVE).performClick()
        // The dialog's positive button finishes the splash screen.
        assertTrue(splash.get().isFinishing)
    }

    @Test
    fun failedSignInsBringTheButtonBack() {
        TestApp.device()
        val splash = splash()
        // Without the property the sign-in is cancelled, which is logged as "Canceled", and the
        // button comes back.
        System.clearProperty("facebook.profile")
        splash.button().performClick()
        waitFor("the cancelled sign-in") { ShadowLog.getLogsForTag("facebookLoginError").any { it.msg == "Canceled" } }
        assertEquals(View.VISIBLE, splash.button().visibility)

        // an account without an id: the server refuses the login
        val profile = File.createTempFile("profile", ".json").apply { writeText("""{"first_name": "Nobody"}""") }
        System.setProperty("facebook.profile", profile.path)
        splash.button().performClick()
        waitFor("the server's error") { ShadowLog.getLogsForTag("facebookLoginError").any { it.msg == "sn_id is required" } }
        assertEquals(View.VISIBLE, splash.button().visibility)
        assertFalse(splash.get().isFinishing)
    }

    /** Answers the splash screen's permission request as the system's permission screen does. */
    private fun answerPermissions(splash: SplashActivity, result: Int) {
        // Takes the next activity the splash started for a result, and fails with a message when
        // there is none.
        val request = checkNotNull(shadowOf(splash).nextStartedActivityForResult) { "no permission request" }.intent
        val asked = request.getStringArrayExtra(PERMISSION_NAMES)!!
        // A grant marks the permissions granted on the application before the result arrives, as
        // the system does, while a denial grants nothing.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*asked)
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { result }))
    }

    @Test
    fun deniedPermissionShowsThePermissionsDialogThatAsksAgain() {
        Backend.server
        // GPS is on, so only the permission stands between the splash and the login.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val splash = splash()
        answerPermissions(splash.get(), PackageManager.PERMISSION_DENIED)
        // A denial shows the are-you-sure dialog; its positive button asks again, and a grant then
        // shows no new dialog and brings up the login button.
        assertEquals(1, dialogs(R.string.are_you_sure).size)

        dialogs(R.string.are_you_sure).single().getActionButton(DialogAction.POSITIVE).performClick()
        answerPermissions(splash.get(), PackageManager.PERMISSION_GRANTED)
        assertEquals(1, dialogs(R.string.are_you_sure).size)
        assertEquals(View.VISIBLE, splash.button().visibility)
    }

    @Test
    fun chatConnectionFollowsTheForeground() {
        TestApp.device()
        val splash = splash()
        // The chat connection opens while the splash is up, before any sign-in.
        waitFor("the chat connection") { app.signalR.isConnected() }
        splash.button().performClick()
        waitFor("the main screen") { splash.get().isFinishing }
        // as a device goes on after finish(): the splash screen pauses, the main screen comes up, the splash goes
        splash.pause()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash.get()).nextStartedActivity).setup()
        splash.stop().destroy()
        // The connection survives the splash's destruction because the main screen is now in
        // front.
        assertTrue(app.signalR.isConnected())
        // the Kin user id made at login reaches the server though the splash screen's work is disposed
        waitFor("the Kin user id on the server") {
            Backend.server.user(app.pref.getUserId()).get("kin_user_id")?.asString == app.pref.getKinUserId()
        }

        main.pause().stop()
        // Leaving the foreground disconnects the chat, and returning reconnects it.
        waitFor("the disconnection") { !app.signalR.isConnected() }
        main.start().resume()
        waitFor("the connection again") { app.signalR.isConnected() }
    }
}
