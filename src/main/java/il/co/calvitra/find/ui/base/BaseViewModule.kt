/*
 * Supplies the host activity, a Context and the optional fragment to the graph that
 * BaseViewComponent builds.
 */
package il.co.calvitra.find.ui.base

import android.app.Activity
import android.content.Context

import androidx.core.app.ComponentActivity
import androidx.fragment.app.Fragment

import dagger.Module
import dagger.Provides

@Module
class BaseViewModule(private val activity: ComponentActivity, private val fragment: Fragment?) {

    @Provides
    fun provideActivity(): Activity {
        return activity
    }

    @Provides
    fun provideContext(): Context {
        // Prefers the fragment's context; the !! throws if the fragment is not attached when
        // Context is requested.
        return if (fragment != null)
            fragment.context!!
        else
            activity
    }

    @Provides
    fun provideFragment(): Fragment? {
        return fragment
    }
}
