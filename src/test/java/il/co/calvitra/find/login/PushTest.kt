/*
 * Drives the push path under Robolectric: after login the test waits for the Firebase token to
 * reach the fake backend, then feeds FCMListenerService a new token and two data messages. With
 * notifications on, the first message must raise one notification that opens SplashActivity, set
 * the unread count to 1 and broadcast a badge count of 1. With notifications off, the second
 * message must add no notification, no count and no badge broadcast.
 */
package il.co.calvitra.find.login

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.IntentFilter
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import il.co.calvitra.find.Backend
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.TestApp.waitFor
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.network.FCMListenerService
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages: the token reaches the server at login, a message raises a notification, the unread count and the badge. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Test
    fun messageNotifiesAndCountsOnlyWithNotificationsOn() {
        TestApp.logIn()
        val app = RuntimeEnvironment.getApplication() as FindApplication
        val token = FirebaseInstanceId.getInstance().token
        // The upload is not awaited by logIn, so the server's stored device_token is polled until
        // it matches.
        waitFor("the push token on the server") {
            Backend.server.user(app.pref.getUserId()).get("device_token")?.asString == token
        }
        // a launcher that shows badges
        val launcher = ComponentName(app.packageName, "launcher.BadgeReceiver")
        // Registers a receiver for the badge-count action, so badge updates have a launcher to go
        // to.
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"))

        val service = Robolectric.buildService(FCMListenerService::class.java).create().get()
        service.onNewToken("new-token")
        // The new token is stored where loadFCMToken reads it.
        assertEquals("new-token", app.pref.loadFCMToken())

        service.onMessageReceived(RemoteMessage(mapOf("title" to "Itai", "body" to "Hi Noa")))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("Itai", notifications[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hi Noa", notifications[0].extras.getString(Notification.EXTRA_TEXT))
        assertEquals(SplashActivity::class.java.name,
                shadowOf(notifications[0].contentIntent).savedIntent.component?.className)
        assertEquals(1, app.pref.getUnreadCount())
        assertEquals(1, badges(app).last())

        // the user read it and turned notifications off
        app.getSystemService(NotificationManager::class.java).cancelAll()
        app.pref.setNotification(false)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Itai", "body" to "Still there?")))
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        assertEquals(1, app.pref.getUnreadCount())
        // Still one badge broadcast in all, because the muted message sent none.
        assertEquals(1, badges(app).size)
    }

    /**
     * Keeps, in the order they were sent, the broadcasts that carry a badge_count extra, so last()
     * gives the newest count.
     */
    private fun badges(app: FindApplication) =
            shadowOf(app).broadcastIntents.filter { it.hasExtra("badge_count") }.map { it.getIntExtra("badge_count", -1) }
}
