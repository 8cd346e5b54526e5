/*
 * Sets the pref field of a SignalRHubConnection to an IPreferenceManager. injectMembers asks the
 * provider for a value on each call, while the static injectPref lets a component assign a value
 * it has built itself.
 */
package il.co.calvitra.find.signalR;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class SignalRHubConnection_MembersInjector implements MembersInjector<SignalRHubConnection> {
    private final Provider<IPreferenceManager> prefProvider;

    public SignalRHubConnection_MembersInjector(Provider<IPreferenceManager> prefProvider) {
        this.prefProvider = prefProvider;
    }

    public static MembersInjector<SignalRHubConnection> create(Provider<IPreferenceManager> prefProvider) {
        return new SignalRHubConnection_MembersInjector(prefProvider);
    }

    @Override
    public void injectMembers(SignalRHubConnection instance) {
        injectPref(instance, prefProvider.get());
    }

    public static void injectPref(SignalRHubConnection instance, IPreferenceManager pref) {
        // Plain field write with no null check, so a null argument is stored as is and the pref
        // field must be reachable from this package.
        instance.pref = pref;
    }
}
