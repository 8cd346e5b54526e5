package il.co.calvitra.find.domain.utils.preference

import android.content.Context
import dagger.Module
import dagger.Provides

/**
 * Builds a new PreferenceManager on each injection, with no scope annotation on the provider.
 */
@Module
class PreferenceModule {
    @Provides
    internal fun providePreferenceManager(context: Context): IPreferenceManager {
        return PreferenceManager(context)
    }
}
