/*
 * Base view model that ties itself to a host activity's lifecycle and offers empty hooks for
 * subclasses to override. Either init overload must run before getString, which reads the lateinit
 * activity; each registers this object as an observer, so start, resume, pause, stop and destroy
 * fire on the matching lifecycle events. onCreated, onActivityResult and onBackPressed carry no
 * lifecycle annotation and run only when called; onBackPressed reports false by default.
 */
package studio.evvadex.ahal.ui.mvvm

import android.annotation.SuppressLint
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import studio.evvadex.ahal.ui.AhalActivity
import studio.evvadex.ahal.ui.AhalFragment

abstract class AhalViewModel<M : AhalModel>(val model: M) : ViewModel(), IAhalViewModel, LifecycleObserver {

    @SuppressLint("StaticFieldLeak")
    internal lateinit var activity: AhalActivity
    /**
     * Remains null when only the activity overload of init is used.
     */
    internal var fragment: AhalFragment? = null

    open fun init(activity: AhalActivity) {
        this.activity = activity
        activity.lifecycle.addObserver(this)
    }

    open fun init(activity: FragmentActivity, fragment: AhalFragment) {
        // A host that is not an AhalActivity throws before any field is set, so nothing is
        // observed and fragment stays null.
        if (activity is AhalActivity) {
            this.activity = activity
            this.fragment = fragment
            this.activity.lifecycle.addObserver(this)
        } else {
            throw RuntimeException("Activity not is AhalActivity")
        }
    }

    override fun onCreated() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun start() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun resume() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onBackPressed(): Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun pause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun stop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun destroy() {

    }

    override fun getString(@StringRes resId: Int, formatArgs: Any): String = activity.getString(resId, formatArgs)

    override fun getString(@StringRes resId: Int): String = activity.getString(resId)
}
