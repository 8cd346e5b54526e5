/*
 * Builds an IFindManager by handing ManagersModule.provideFindManager three dependencies: an
 * IFindApi, an IAhalRxHelper and an IPreferenceManager, each pulled from its own stored provider.
 * The providers are kept from construction and are read only inside get. Each get call pulls all
 * three again and calls the module again, so this factory keeps no result of its own. The static
 * proxy is the single place that rejects a null result.
 */
package il.co.calvitra.find.domain.managers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.find.IFindApi;
import il.co.calvitra.find.domain.managers.find.IFindManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper;

import javax.inject.Provider;

/**
 * A creator of a [IFindManager] implementation instance, which provider will provide
 * whenever [IFindManager] instance is requested.
 */
public final class ManagersModule_ProvideFindManagerFactory implements Factory<IFindManager> {

    private final ManagersModule module;

    private final Provider<IFindApi> findApiProvider;
    private final Provider<IAhalRxHelper> rxProvider;
    /**
     * The third dependency; provideFindManager takes it last, after the API and the rx helper.
     */
    private final Provider<IPreferenceManager> prefProvider;



    public ManagersModule_ProvideFindManagerFactory(ManagersModule module,
                                                              Provider<IFindApi> findApiProvider, Provider<IAhalRxHelper> rxProvider,
                                                              Provider<IPreferenceManager> prefProvider) {

        this.module = module;

        this.findApiProvider = findApiProvider;
        this.rxProvider = rxProvider;
        this.prefProvider = prefProvider;

    }

    @Override
    public IFindManager get() {
        // The providers are queried left to right: the API, then the rx helper, then preferences.
        // An exception from any of them stops the module call before it starts.
        return proxyProvideFindManager(module, findApiProvider.get(), rxProvider.get(), prefProvider.get());
    }

    public static ManagersModule_ProvideFindManagerFactory create(ManagersModule module,
                                                                  Provider<IFindApi> findApiProvider, Provider<IAhalRxHelper> rxProvider,
                                                                  Provider<IPreferenceManager> prefProvider) {

        return new ManagersModule_ProvideFindManagerFactory(module, findApiProvider, rxProvider,
                prefProvider);

    }

    /**
     * Usable without a factory instance when the three dependencies are already at hand; a null
     * from the module becomes a NullPointerException with the message below.
     */
    public static IFindManager proxyProvideFindManager(ManagersModule instance,
                                                       IFindApi findApi, IAhalRxHelper ahalRxHelper, IPreferenceManager preferenceManager) {

        return Preconditions.checkNotNull(
                instance.provideFindManager(findApi, ahalRxHelper, preferenceManager),
                "Cannot return null from a non-@Nullable @Provides method");

    }
}
