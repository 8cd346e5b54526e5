/*
 * Fills the kinManager and preference fields of a MainActivity from two providers. injectMembers
 * asks each provider for one value per call, kin manager first, and passes it to the matching
 * static setter, which a component can also call directly with values it built itself.
 */
package il.co.calvitra.find.ui.activities;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.kin.IKinManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final Provider<IKinManager> kinManagerProvider;

    private final Provider<IPreferenceManager> preferenceProvider;

    public MainActivity_MembersInjector(Provider<IKinManager> kinManagerProvider,
            Provider<IPreferenceManager> preferenceProvider) {
        this.kinManagerProvider = kinManagerProvider;
        this.preferenceProvider = preferenceProvider;
    }

    public static MembersInjector<MainActivity> create(Provider<IKinManager> kinManagerProvider,
            Provider<IPreferenceManager> preferenceProvider) {
        return new MainActivity_MembersInjector(kinManagerProvider, preferenceProvider);
    }

    @Override
    public void injectMembers(MainActivity instance) {
        // Each get() runs on every injection; whether it returns a shared or a new object depends
        // on how the provider was bound, not on this class.
        injectKinManager(instance, kinManagerProvider.get());
        injectPreference(instance, preferenceProvider.get());
    }

    /**
     * Both setters write the field as given with no null check, so a null value is stored and the
     * fields must be reachable from this package.
     */
    public static void injectKinManager(MainActivity instance, IKinManager kinManager) {
        instance.kinManager = kinManager;
    }

    public static void injectPreference(MainActivity instance, IPreferenceManager preference) {
        instance.preference = preference;
    }
}
