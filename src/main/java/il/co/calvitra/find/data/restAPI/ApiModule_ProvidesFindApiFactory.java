/*
 * Supplies an IFindApi by delegating to ApiModule.providesFindApi; get and proxyProvidesFindApi
 * share that path, and create is a static shortcut for the constructor that stores the module.
 */
package il.co.calvitra.find.data.restAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.find.IFindApi;

/**
 * A creator of a [IFindApi] implementation instance, which provider will provide
 * whenever [IFindApi] instance is requested.
 */
public final class ApiModule_ProvidesFindApiFactory implements Factory<IFindApi> {

    private final ApiModule module;


    public ApiModule_ProvidesFindApiFactory(ApiModule module) {

        this.module = module;

    }

    @Override
    public IFindApi get() {
        return proxyProvidesFindApi(module);
    }

    public static ApiModule_ProvidesFindApiFactory create(ApiModule module) {
        return new ApiModule_ProvidesFindApiFactory(module);
    }

    /**
     * Static and usable without a factory instance; a null from the module ends in a
     * NullPointerException with the message below, so callers never receive null.
     */
    public static IFindApi proxyProvidesFindApi(ApiModule instance) {
        return Preconditions.checkNotNull(
                instance.providesFindApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
