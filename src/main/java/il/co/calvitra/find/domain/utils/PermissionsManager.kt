package il.co.calvitra.find.domain.utils

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the runtime permissions that are still missing and keeps the callback under the
 * request's code until the activity hands the result back through runCallback.
 */
object PermissionsManager {

    private val callbacks = HashMap<Int, Runnable>()
    private var nextRequestCode = 1

    /**
     * Runs onGranted at once when every permission is already granted.
     */
    fun verifyPermissions(activity: Activity, onGranted: Runnable, vararg permissions: String) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onGranted.run()
            return
        }
        // Each request takes a fresh code, so a second request never overwrites a callback still
        // waiting. The counter is never reset.
        val requestCode = nextRequestCode++
        callbacks[requestCode] = onGranted
        // Only the missing permissions are asked for. onGranted waits until runCallback is called
        // with this code.
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    /**
     * Runs and forgets the callback stored for requestCode; the caller checks the grant results.
     */
    fun runCallback(requestCode: Int) {
        // An unknown or already used code does nothing, so a repeated result never runs the
        // callback twice.
        callbacks.remove(requestCode)?.run()
    }
}
