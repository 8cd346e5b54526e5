/*
 * Supplies a Context to Dagger from BasePresenterModule.provideContext;
 * DaggerBasePresenterComponent calls proxyProvideContext each time it builds a preference manager.
 */
package il.co.calvitra.find.ui.base;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BasePresenterModule_ProvideContextFactory implements Factory<Context> {
    private final BasePresenterModule module;

    public BasePresenterModule_ProvideContextFactory(BasePresenterModule module) {
        this.module = module;
    }

    @Override
    public Context get() {
        return proxyProvideContext(module);
    }

    public static BasePresenterModule_ProvideContextFactory create(BasePresenterModule module) {
        return new BasePresenterModule_ProvideContextFactory(module);
    }

    public static Context proxyProvideContext(BasePresenterModule instance) {
        // A null Context from the module throws a NullPointerException here, so the preference
        // manager is never built from a null Context.
        return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
