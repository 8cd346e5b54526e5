package il.co.calvitra.find.domain.utils.preference;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A creator of a [IPreferenceManager] implementation instance, which provider will provide
 * whenever [IPreferenceManager] instance is requested.
 */
public final class PreferenceModule_ProvidePreferenceManager$domain_releaseFactory
        implements Factory<IPreferenceManager> {

    //★=============================================★
    //Variables:
    //★=============================================★

    private final PreferenceModule module;

    /**
     * Held as a provider so the context is looked up on each get call.
     */
    private final Provider<Context> contextProvider;

    //★=============================================★
    //Initializer:
    //★=============================================★

    public PreferenceModule_ProvidePreferenceManager$domain_releaseFactory
            (PreferenceModule module, Provider<Context> contextProvider) {

        this.module = module;
        this.contextProvider = contextProvider;

    }


    //★=============================================★
    //Main Methods:
    //★=============================================★

    @Override
    public IPreferenceManager get() {

        //Request for IPreferenceManager implementation instance.
        return proxyProvidePreferenceManager$domain_release(module, contextProvider.get());
    }

    /**
     * @param module provider parameter relevant for explicit creation
     * @param contextProvider provider parameter injected to the provider
     * @return a new PreferenceModule_ProvidePreferenceManager$domain_releaseFactory
     */
    public static PreferenceModule_ProvidePreferenceManager$domain_releaseFactory create
    (PreferenceModule module, Provider<Context> contextProvider) {

        return new PreferenceModule_ProvidePreferenceManager$domain_releaseFactory(module, contextProvider);

    }

    /**
     * @param instance Dagger module object providing a PreferenceManager instance
     * @param context parameter injected to the provider
     * @return an [IPreferenceManager] implementation instance.
     */
    public static IPreferenceManager proxyProvidePreferenceManager$domain_release
    (PreferenceModule instance, Context context) {

        // Throws a NullPointerException with the given message when the module returns null, so
        // get never yields null.
        return Preconditions.checkNotNull(
                instance.providePreferenceManager$domain_release(context),
                "Cannot return null from a non-@Nullable @Provides method");

    }
}
