/*
 * Sets the pref field of an FCMListenerService to an IPreferenceManager. injectMembers asks the
 * provider for a value on each call, while the static injectPref lets a component assign a value
 * it already holds.
 */
package il.co.calvitra.find.network;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class FCMListenerService_MembersInjector implements MembersInjector<FCMListenerService> {
    private final Provider<IPreferenceManager> prefProvider;

    public FCMListenerService_MembersInjector(Provider<IPreferenceManager> prefProvider) {
        this.prefProvider = prefProvider;
    }

    public static MembersInjector<FCMListenerService> create(Provider<IPreferenceManager> prefProvider) {
        return new FCMListenerService_MembersInjector(prefProvider);
    }

    @Override
    public void injectMembers(FCMListenerService instance) {
        injectPref(instance, prefProvider.get());
    }

    public static void injectPref(FCMListenerService instance, IPreferenceManager pref) {
        // Plain field write with no null check, so a null argument is stored as is and the pref
        // field must be reachable from this package.
        instance.pref = pref;
    }
}
