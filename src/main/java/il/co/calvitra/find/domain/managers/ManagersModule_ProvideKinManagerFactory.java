/*
 * Builds an IKinManager from ManagersModule.provideKinManager, which takes four dependencies: an
 * Android Activity, an IAhalRxHelper, an IPreferenceManager and an IKinApi. Each comes from its
 * own provider, stored at construction and read only inside get. Every get call fetches all four
 * again and calls the module again. The manager therefore receives whatever Activity the activity
 * provider yields at that moment. A null from the module is rejected by the static proxy.
 */
package il.co.calvitra.find.domain.managers;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.kin.IKinApi;
import il.co.calvitra.find.domain.managers.kin.IKinManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper;

import javax.inject.Provider;

/**
 * A creator of a [IKinManager] implementation instance, which provider will provide
 * whenever [IKinManager] instance is requested.
 */
public final class ManagersModule_ProvideKinManagerFactory implements
        Factory<IKinManager> {

    private final ManagersModule module;

    /**
     * Supplies the Activity passed to the module on each get call; this factory holds only the
     * provider, never an Activity itself.
     */
    private final Provider<Activity> activityProvider;
    private final Provider<IAhalRxHelper> rxProvider;
    private final Provider<IPreferenceManager> preferenceProvider;
    private final Provider<IKinApi> kinApiProvider;

    public ManagersModule_ProvideKinManagerFactory(ManagersModule module,
                                                              Provider<Activity> activityProvider, Provider<IAhalRxHelper> rxProvider,
                                                              Provider<IPreferenceManager> preferenceProvider,
                                                              Provider<IKinApi> kinApiProvider) {

        this.module = module;

        this.activityProvider = activityProvider;
        this.rxProvider = rxProvider;
        this.preferenceProvider = preferenceProvider;
        this.kinApiProvider = kinApiProvider;

    }

    @Override
    public IKinManager get() {
        // The four providers are read in declaration order: activity, rx helper, preferences, then
        // the Kin API. If any of them throws, the later ones are not queried and the module is not
        // called.
        return proxyProvideKinManager(module, activityProvider.get(), rxProvider.get(),
                preferenceProvider.get(), kinApiProvider.get());
    }

    /**
     * Static shortcut for the constructor; the provider order must stay the same as in the
     * constructor, because the arguments are matched by position, not by type name.
     */
    public static ManagersModule_ProvideKinManagerFactory create(ManagersModule module,
                                                                 Provider<Activity> activityProvider, Provider<IAhalRxHelper> rxProvider,
                                                                 Provider<IPreferenceManager> preferenceProvider,
                                                                 Provider<IKinApi> kinApiProvider) {

        return new ManagersModule_ProvideKinManagerFactory(module, activityProvider, rxProvider,
                preferenceProvider, kinApiProvider);

    }

    /**
     * Static path for callers that already hold the four dependencies; a null from
     * provideKinManager ends in a NullPointerException with the message below.
     */
    public static IKinManager proxyProvideKinManager(ManagersModule instance,
                                                     Activity activity, IAhalRxHelper ahalRxHelper,
                                                     IPreferenceManager preferenceManager, IKinApi kinApi) {

        return Preconditions.checkNotNull(
                instance.provideKinManager(activity, ahalRxHelper, preferenceManager, kinApi),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
