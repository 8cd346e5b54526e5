package il.co.calvitra.find.domain.utils.rx

import androidx.lifecycle.Lifecycle
import dagger.Module
import dagger.Provides

/**
 * Each helper is tied to the Lifecycle passed to this module.
 */
@Module
class RxSupportModule(val lifecycle: Lifecycle) {

    @Provides
    fun provideRxSupport(): IAhalRxHelper{
        return AhalRxHelper(lifecycle)
    }
}
