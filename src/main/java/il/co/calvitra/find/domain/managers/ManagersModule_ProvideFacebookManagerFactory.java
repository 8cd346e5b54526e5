/*
 * Builds an IFacebookManager from ManagersModule.provideFacebookManager, feeding it an
 * IAhalRxHelper and an IPreferenceManager taken from the two stored providers. Construction only
 * keeps references, and nothing is fetched until get runs. Each get call queries both providers
 * afresh and calls the module again, and a null from the module is turned into an exception rather
 * than returned.
 */
package il.co.calvitra.find.domain.managers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import il.co.calvitra.find.domain.managers.facebook.IFacebookManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper;

import javax.inject.Provider;

/**
 * A creator of a [IFacebookManager] implementation instance, which provider will provide
 * whenever [IFacebookManager] instance is requested.
 */
public final class ManagersModule_ProvideFacebookManagerFactory
        implements Factory<IFacebookManager> {

    private final ManagersModule module;

    private final Provider<IAhalRxHelper> rxHelperProvider;
    /**
     * Read once per get call, after rxHelperProvider, matching the parameter order of
     * provideFacebookManager.
     */
    private final Provider<IPreferenceManager> preferenceProvider;



    public ManagersModule_ProvideFacebookManagerFactory(ManagersModule module,
                                                        Provider<IAhalRxHelper> rxHelperProvider,
                                                        Provider<IPreferenceManager> preferenceProvider) {

        this.module = module;

        this.rxHelperProvider = rxHelperProvider;
        this.preferenceProvider = preferenceProvider;

    }

    @Override
    public IFacebookManager get() {
        // The argument order here must match proxyProvideFacebookManager: the rx helper first,
        // then the preference manager.
        return proxyProvideFacebookManager(module, rxHelperProvider.get(), preferenceProvider.get());
    }

    public static ManagersModule_ProvideFacebookManagerFactory create(
            ManagersModule module, Provider<IAhalRxHelper> rxHelperProvider,
            Provider<IPreferenceManager> preferenceProvider) {

        return new ManagersModule_ProvideFacebookManagerFactory(module, rxHelperProvider, preferenceProvider);

    }

    /**
     * Static path that takes ready dependencies; a null from the module ends in a
     * NullPointerException with the message below.
     */
    public static IFacebookManager proxyProvideFacebookManager(ManagersModule instance,
                                                               IAhalRxHelper rxHelper, IPreferenceManager preferenceManager) {

        return Preconditions.checkNotNull(
                instance.provideFacebookManager(rxHelper, preferenceManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
