/*
 * Handles Firebase Cloud Messaging callbacks. Each new registration token is stored in
 * preferences. While notifications are enabled, each incoming message raises the stored unread
 * count, sets the launcher badge to it and posts a notification. The preference manager is
 * injected in onCreate through the service component. Notifications share one id, so each replaces
 * the last, and tapping one opens the splash screen.
 */
package il.co.calvitra.find.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import il.co.calvitra.find.R
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import il.co.calvitra.find.ui.base.BaseServiceModule
import il.co.calvitra.find.ui.base.DaggerBaseServiceComponent

import javax.inject.Inject

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Receives chat pushes. With notifications on, each push shows a notification that opens the app
 * and raises the unread count on the launcher badge; with them off nothing happens.
 */
class FCMListenerService : FirebaseMessagingService() {

    @Inject
    lateinit var pref: IPreferenceManager

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_BODY = "body"
        private const val CHANNEL_ID = "messages"
        private const val NOTIFICATION_ID = 1105
    }

    override fun onCreate() {
        // onNewToken and onMessageReceived both read the lateinit pref, so injection must come
        // first in onCreate.
        DaggerBaseServiceComponent.builder().baseServiceModule(BaseServiceModule(this)).build().inject(this)
        super.onCreate()
    }

    override fun onNewToken(token: String) {
        pref.saveFCMToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // With notifications off, the message is dropped entirely: the unread count and the badge
        // stay as they were.
        if (!pref.showNotification()) return

        // The count is raised before it is read, so a message arriving when the count is 0 shows 1
        // on both the badge and the notification.
        pref.incrementUnreadCount()
        ShortcutBadger.applyCount(this, pref.getUnreadCount())

        val data = remoteMessage.data
        var body = data[KEY_BODY]
        // A body starting with Message.IMG_PREFIX is shown as the localized photo text rather than
        // the raw content; a missing title becomes "Find" and a missing body an empty line.
        if (body != null && body.startsWith(Message.IMG_PREFIX)) body = getString(R.string.photo)
        showNotification(data[KEY_TITLE] ?: "Find", body ?: "")
    }

    private fun showNotification(title: String, body: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; creating one that already exists keeps it,
        // so doing this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP removes any activities
        // above an existing splash instance.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // that is updated in place.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setNumber(pref.getUnreadCount())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        // The fixed id makes each new notification replace the previous one instead of stacking,
        // while setNumber shows the running unread total.
        manager.notify(NOTIFICATION_ID, notification)
    }
}
