/*
 * Sets the pref field of a SplashActivity to an IPreferenceManager. injectMembers asks the
 * provider for a value on each call, while the static injectPref lets a component assign a value
 * it already holds.
 */
package il.co.calvitra.find.ui.activities.splash;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
    private final Provider<IPreferenceManager> prefProvider;

    public SplashActivity_MembersInjector(Provider<IPreferenceManager> prefProvider) {
        this.prefProvider = prefProvider;
    }

    public static MembersInjector<SplashActivity> create(Provider<IPreferenceManager> prefProvider) {
        return new SplashActivity_MembersInjector(prefProvider);
    }

    @Override
    public void injectMembers(SplashActivity instance) {
        injectPref(instance, prefProvider.get());
    }

    public static void injectPref(SplashActivity instance, IPreferenceManager pref) {
        // Plain field write with no null check, so a null argument is stored as is and the pref
        // field must be reachable from this package.
        instance.pref = pref;
    }
}
