/*
 * Builds an IConversationsManager by passing an IFindApi and an IAhalRxHelper to
 * ManagersModule.provideConversationsManager. The two providers are stored at construction and
 * read only inside get, so each get call pulls both dependencies again and calls the module method
 * again. This class keeps no result between calls; whether instances repeat depends on the
 * providers and the module.
 */
package il.co.calvitra.find.domain.managers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.find.IFindApi;
import il.co.calvitra.find.domain.managers.conversations.IConversationsManager;
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper;

import javax.inject.Provider;

/**
 * A creator of a [IConversationsManager] implementation instance, which provider will provide
 * whenever [IConversationsManager] instance is requested.
 */
public final class ManagersModule_ProvideConversationsManagerFactory
        implements Factory<IConversationsManager> {

    private final ManagersModule module;

    private final Provider<IFindApi> findApiProvider;
    private final Provider<IAhalRxHelper> rxProvider;


    public ManagersModule_ProvideConversationsManagerFactory(ManagersModule module,
                                                             Provider<IFindApi> findApiProvider, Provider<IAhalRxHelper> rxProvider) {

        this.module = module;

        this.findApiProvider = findApiProvider;
        this.rxProvider = rxProvider;

    }

    @Override
    public IConversationsManager get() {
        // Java evaluates the arguments left to right, so findApiProvider.get runs before
        // rxProvider.get; if either throws, the module method is never reached.
        return proxyProvideConversationsManager(module, findApiProvider.get(), rxProvider.get());
    }

    public static ManagersModule_ProvideConversationsManagerFactory create(
            ManagersModule module, Provider<IFindApi> findApiProvider, Provider<IAhalRxHelper> rxProvider) {

        return new ManagersModule_ProvideConversationsManagerFactory(module, findApiProvider, rxProvider);

    }

    /**
     * Static path for callers that already hold the dependencies; a null from the module raises a
     * NullPointerException with the message below.
     */
    public static IConversationsManager proxyProvideConversationsManager(ManagersModule instance,
                                                                         IFindApi findApi, IAhalRxHelper ahalRxHelper) {

        return Preconditions.checkNotNull(
                instance.provideConversationsManager(findApi, ahalRxHelper),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
