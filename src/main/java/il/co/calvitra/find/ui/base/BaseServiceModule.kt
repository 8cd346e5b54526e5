package il.co.calvitra.find.ui.base

import android.content.Context

import dagger.Module
import dagger.Provides

/**
 * Supplies the service as the Context of the service graph.
 */
@Module
class BaseServiceModule(private val context: Context) {

    /**
     * Here the Context is the service itself, not the Application.
     */
    @Provides
    fun provideContext(): Context {
        return context
    }
}
