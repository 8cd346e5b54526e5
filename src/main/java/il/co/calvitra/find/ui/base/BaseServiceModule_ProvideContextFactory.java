/*
 * Supplies a Context to Dagger from BaseServiceModule.provideContext, either through get() on the
 * module held by this factory or through the static proxyProvideContext.
 */
package il.co.calvitra.find.ui.base;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseServiceModule_ProvideContextFactory implements Factory<Context> {
    private final BaseServiceModule module;

    public BaseServiceModule_ProvideContextFactory(BaseServiceModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return proxyProvideContext(module);
    }

    public static BaseServiceModule_ProvideContextFactory create(BaseServiceModule module) {
        return new BaseServiceModule_ProvideContextFactory(module);
    }

    public static Context proxyProvideContext(BaseServiceModule instance) {
        // A null Context from the module throws a NullPointerException carrying this message
        // instead of being injected.
        return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
