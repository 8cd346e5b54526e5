/*
 * Supplies an IKinApi by delegating to ApiModule.providesKinApi; get forwards the stored module to
 * proxyProvidesKinApi, and create is a static shortcut for the constructor.
 */
package il.co.calvitra.find.data.restAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.kin.IKinApi;

/**
 * A creator of a [IKinApi] implementation instance, which provider will provide
 * whenever [IKinApi] instance is requested.
 */
public final class ApiModule_ProvidesKinApiFactory implements Factory<IKinApi> {

    private final ApiModule module;


    public ApiModule_ProvidesKinApiFactory(ApiModule module) {

        this.module = module;

    }

    @Override
    public IKinApi get() {
        return proxyProvidesKinApi(module);
    }

    public static ApiModule_ProvidesKinApiFactory create(ApiModule module) {
        return new ApiModule_ProvidesKinApiFactory(module);
    }

    /**
     * Static and usable without a factory instance; a null from the module raises a
     * NullPointerException carrying the message below instead of being returned.
     */
    public static IKinApi proxyProvidesKinApi(ApiModule instance) {
        return Preconditions.checkNotNull(
                instance.providesKinApi(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
