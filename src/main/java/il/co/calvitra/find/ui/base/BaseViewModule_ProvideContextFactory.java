/*
 * Supplies a Context to Dagger from BaseViewModule.provideContext, through get() on the held
 * module or the static proxyProvideContext.
 */
package il.co.calvitra.find.ui.base;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseViewModule_ProvideContextFactory implements Factory<Context> {
    private final BaseViewModule module;

    public BaseViewModule_ProvideContextFactory(BaseViewModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return proxyProvideContext(module);
    }

    public static BaseViewModule_ProvideContextFactory create(BaseViewModule module) {
        return new BaseViewModule_ProvideContextFactory(module);
    }

    public static Context proxyProvideContext(BaseViewModule instance) {
        // A null Context from the module throws a NullPointerException carrying this message
        // instead of being injected.
        return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
