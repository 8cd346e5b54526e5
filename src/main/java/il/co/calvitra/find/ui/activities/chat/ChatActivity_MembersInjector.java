/*
 * Fills the pref and kinManager fields of a ChatActivity from two providers. injectMembers asks
 * each provider for one value per call, preferences first, and passes it to the matching static
 * setter, which a component can also call directly.
 */
package il.co.calvitra.find.ui.activities.chat;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.kin.IKinManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class ChatActivity_MembersInjector implements MembersInjector<ChatActivity> {
    private final Provider<IPreferenceManager> prefProvider;

    private final Provider<IKinManager> kinManagerProvider;

    public ChatActivity_MembersInjector(Provider<IPreferenceManager> prefProvider,
            Provider<IKinManager> kinManagerProvider) {
        this.prefProvider = prefProvider;
        this.kinManagerProvider = kinManagerProvider;
    }

    public static MembersInjector<ChatActivity> create(Provider<IPreferenceManager> prefProvider,
            Provider<IKinManager> kinManagerProvider) {
        return new ChatActivity_MembersInjector(prefProvider, kinManagerProvider);
    }

    @Override
    public void injectMembers(ChatActivity instance) {
        // A provider that throws leaves pref set and kinManager untouched, since the two steps run
        // one after another with nothing undone.
        injectPref(instance, prefProvider.get());
        injectKinManager(instance, kinManagerProvider.get());
    }

    /**
     * Both setters write the field as given with no null check, so a null value is stored.
     */
    public static void injectPref(ChatActivity instance, IPreferenceManager pref) {
        instance.pref = pref;
    }

    public static void injectKinManager(ChatActivity instance, IKinManager kinManager) {
        instance.kinManager = kinManager;
    }
}
