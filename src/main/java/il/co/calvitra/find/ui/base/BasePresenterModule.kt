package il.co.calvitra.find.ui.base

import android.app.Activity
import android.content.Context

import dagger.Module
import dagger.Provides

/**
 * Supplies the presenter's activity, which is also its Context.
 */
@Module
class BasePresenterModule(private val activity: Activity) {

    @Provides
    fun provideActivity(): Activity {
        return activity
    }

    /**
     * Both bindings return the same activity, so the Context here is never the Application.
     */
    @Provides
    fun provideContext(): Context {
        return activity
    }
}
