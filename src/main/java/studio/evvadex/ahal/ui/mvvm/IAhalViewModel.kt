/*
 * Contract of lifecycle hooks, activity-result and back-press callbacks and string-resource
 * lookup; AhalViewModel implements every member, with empty or false defaults apart from
 * getString.
 */
package studio.evvadex.ahal.ui.mvvm

import android.content.Intent
import androidx.annotation.StringRes

interface IAhalViewModel {
    fun onCreated()
    fun start()
    fun resume()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onBackPressed(): Boolean
    fun pause()
    fun stop()
    fun destroy()
    fun getString(@StringRes resId: Int): String
    fun getString(@StringRes resId: Int, formatArgs: Any): String
}
