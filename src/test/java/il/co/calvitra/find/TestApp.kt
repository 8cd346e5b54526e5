package il.co.calvitra.find

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What every test needs: the backend, a device with permissions and a location, and a signed-in user. */
object TestApp {
    const val PROFILE = "src/test/resources/noa-profile.json"

    /** Runs the main looper until [done] holds, letting the app's background work and the server answer. */
    fun waitFor(what: String, seconds: Int = 15, done: () -> Boolean) {
        // With the default 15 seconds, the wait ends 15000 ms from now.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // The looper is idled before each check, so results posted to the main thread are in.
            // The check runs before the timeout test, so a condition met on the last pass still
            // passes.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // The short sleep gives background threads and the stub server time to answer.
            Thread.sleep(20)
        }
    }

    /** The device as a user has it: permissions allowed, GPS on with a fix in Tel Aviv (or the given point). */
    fun device(latitude: Double = 32.0853, longitude: Double = 34.7818) {
        // The backend starts before the device is set up, so the app's settings already point at
        // it.
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS on plus a last known fix lets screens that need a location go on without waiting.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })
    }

    /** Starts the launcher screen and signs in with the given Facebook account, up to the main screen. */
    fun logIn(profile: String = PROFILE): ActivityController<MainActivity> {
        device()
        // screens left by earlier tests in this JVM must not take this run's events
        val bus = EventBus.getDefault()
        (EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>)
                .keys.toList().forEach { bus.unregister(it) }
        // The profile is passed through a system property, so it must be set before the button is
        // pressed.
        System.setProperty("facebook.profile", profile)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.get().findViewById<android.view.View>(R.id.splash_login_facebook_button).performClick()
        val started = shadowOf(splash.get())
        waitFor("the main screen") { splash.get().isFinishing }
        // A finishing splash has started MainActivity. That intent is replayed to build the screen
        // returned to the test.
        val intent = started.nextStartedActivity
        assertTrue(intent.component!!.className == MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }
}
