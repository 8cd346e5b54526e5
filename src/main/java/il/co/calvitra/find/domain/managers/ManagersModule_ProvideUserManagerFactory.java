/*
 * Builds an IUserManager by passing an IFindApi and an IAhalRxHelper to
 * ManagersModule.provideUserManager. Both providers are stored at construction and read only when
 * get runs. Each get call pulls both dependencies again and calls the module again, and a null
 * result from the module turns into an exception rather than reaching callers.
 */
package il.co.calvitra.find.domain.managers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.find.IFindApi;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper;

import javax.inject.Provider;

/**
 * A creator of a [IUserManager] implementation instance, which provider will provide
 * whenever [IUserManager] instance is requested.
 */
public final class ManagersModule_ProvideUserManagerFactory implements Factory<IUserManager> {

    private final ManagersModule module;

    private final Provider<IFindApi> findApiProvider;
    private final Provider<IAhalRxHelper> rxProvider;



    /**
     * Only stores references and queries nothing, so the providers may still be unready when this
     * runs, as long as they are ready before the first get.
     */
    public ManagersModule_ProvideUserManagerFactory(ManagersModule module,
                                                          Provider<IFindApi> findApiProvider, Provider<IAhalRxHelper> rxProvider) {

        this.module = module;

        this.findApiProvider = findApiProvider;
        this.rxProvider = rxProvider;

    }

    @Override
    public IUserManager get() {
        // Java evaluates the arguments left to right, so findApiProvider.get runs before
        // rxProvider.get; a failure in either means provideUserManager is never called.
        return proxyProvideUserManager(module, findApiProvider.get(), rxProvider.get());
    }

    public static ManagersModule_ProvideUserManagerFactory create(
            ManagersModule module, Provider<IFindApi> findApiProvider, Provider<IAhalRxHelper> rxProvider) {

        return new ManagersModule_ProvideUserManagerFactory(module, findApiProvider, rxProvider);

    }

    /**
     * Static path taking ready dependencies; a null from the module raises a NullPointerException
     * carrying the message below.
     */
    public static IUserManager proxyProvideUserManager(ManagersModule instance,
                                                       IFindApi findApi, IAhalRxHelper ahalRxHelper) {

        return Preconditions.checkNotNull(
                instance.provideUserManager(findApi, ahalRxHelper),
                "Cannot return null from a non-@Nullable @Provides method");

    }
}
