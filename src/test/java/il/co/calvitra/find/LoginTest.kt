/*
 * Signs in with Facebook through the splash screen against the stub backend and checks the result
 * on both sides. The first test feeds a changed copy of the profile and compares the server's
 * stored user with the app's preferences; the second holds back the location fix until the profile
 * has arrived and checks that exactly one login follows.
 */
package il.co.calvitra.find

import android.location.Location
import android.location.LocationManager
import android.view.View
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app get() = RuntimeEnvironment.getApplication() as FindApplication

    @Test
    fun logsInWithFacebookAndOpensTheMainScreen() {
        // Noa's account, interested in women this time (later tests sign in with her usual profile again)
        val profile = File.createTempFile("profile", ".json").apply {
            // A temp copy with the gender list swapped, so the shared profile file stays untouched
            // for later tests.
            writeText(File(TestApp.PROFILE).readText().replace("""["male"]""", """["female"]"""))
        }
        TestApp.logIn(profile.path)
        val noa = Backend.server.userByFacebookId("100001")
        // The server's id for Facebook id 100001 must be the id the app stored after the login
        // answer.
        assertEquals(noa.get("user_id").asString, app.pref.getUserId().toString())
        assertEquals("Noa", app.pref.getUserName())
        // The swapped ["female"] list reaches the server as interest value 2, under the key name
        // the server uses.
        assertEquals(2, noa.get("intrested_in").asInt)
    }

    @Test
    fun aFixThatComesAfterTheProfileLogsInOnce() {
        TestApp.device()
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Clears the fix that device() just set, so the splash has no location until one is
        // simulated.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        System.setProperty("facebook.profile", TestApp.PROFILE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.get().findViewById<View>(R.id.splash_login_facebook_button).performClick()
        // Waiting for the stored Facebook id puts the profile strictly before the fix.
        TestApp.waitFor("the Facebook profile") { app.pref.getFacebookUserId() == "100001" }
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.0853; longitude = 34.7818 })
        TestApp.waitFor("the main screen") { splash.get().isFinishing }
        // Both the profile and the late fix could start a login; exactly one logged "login mUser"
        // line is allowed.
        assertEquals(1, ShadowLog.getLogsForTag("SplashPresenter").count { it.msg == "login mUser" })
    }
}
