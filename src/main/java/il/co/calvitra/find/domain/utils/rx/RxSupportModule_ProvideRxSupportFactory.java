/*
 * Supplies an IAhalRxHelper to Dagger by calling RxSupportModule.provideRxSupport, either through
 * get() on the module held by this factory or through the static proxyProvideRxSupport, which
 * DaggerBasePresenterComponent calls directly.
 */
package il.co.calvitra.find.domain.utils.rx;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RxSupportModule_ProvideRxSupportFactory implements Factory<IAhalRxHelper> {
    private final RxSupportModule module;

    public RxSupportModule_ProvideRxSupportFactory(RxSupportModule module) {
        this.module = module;
    }

    @Override
    public IAhalRxHelper get() {
        return proxyProvideRxSupport(module);
    }

    public static RxSupportModule_ProvideRxSupportFactory create(RxSupportModule module) {
        return new RxSupportModule_ProvideRxSupportFactory(module);
    }

    public static IAhalRxHelper proxyProvideRxSupport(RxSupportModule instance) {
        // A null from provideRxSupport throws a NullPointerException carrying this message instead
        // of reaching the caller.
        return Preconditions.checkNotNull(instance.provideRxSupport(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
