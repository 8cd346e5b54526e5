package il.co.calvitra.find.app

import android.app.Application
import android.content.Context

import dagger.Module
import dagger.Provides

/**
 * Supplies the application as the Context of the app-wide graph.
 */
@Module
class AppModule(private val application: Application) {

    /**
     * Returns the Application, never an activity, so this Context outlives every screen.
     */
    @Provides
    fun provideContext(): Context {
        return application
    }
}
