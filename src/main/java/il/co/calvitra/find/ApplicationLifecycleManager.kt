/*
 * Tracks how many activities are started and resumed, and ties the app's SignalR connection to
 * them. Each resume connects if needed and raises the resumed count, and each pause lowers it.
 * When an activity stops while no activity is resumed, the connection is dropped. Only activity
 * events change the counters.
 */
package il.co.calvitra.find

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import il.co.calvitra.find.app.FindApplication

class ApplicationLifecycleManager : Application.ActivityLifecycleCallbacks {

    private val TAG = this.javaClass.simpleName

    private var foregroundActivityCount = 0
    private var visibleActivityCount = 0


    override fun onActivityPaused(activity: Activity?) {
        foregroundActivityCount--
    }

    override fun onActivityResumed(activity: Activity?) {
        if (activity == null)
            return
        val signalR = (activity.application as FindApplication).signalR
        // Reconnects on every resume, so returning from the background restores the connection.
        if (!signalR.isConnected()) {
            Log.e(TAG, "Connecting")
            signalR.startSignalR()
        }

        foregroundActivityCount++
    }

    override fun onActivityStarted(activity: Activity?) {
        visibleActivityCount++
    }

    override fun onActivityStopped(activity: Activity?) {
        if (activity == null)
            return

        visibleActivityCount--

        //Run code only if there are no foreground activities
        if (foregroundActivityCount == 0) {
            // The connection is read from the application, the same instance each activity sees.
            val signalR = (activity.application as FindApplication).signalR
            if (signalR.isConnected()) {
                Log.e(TAG, "Disconnecting")
                signalR.disconnect()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }
}
