/*
 * Fills the pref, userManager and conversationsManager fields of a ChatPresenter. injectMembers
 * takes one value from each of its three providers per call, in that order, and hands it to the
 * matching static setter. DaggerBasePresenterComponent skips the providers and calls the static
 * setters with values it builds itself from its modules.
 */
package il.co.calvitra.find.ui.activities.chat;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.conversations.IConversationsManager;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class ChatPresenter_MembersInjector implements MembersInjector<ChatPresenter> {
    private final Provider<IPreferenceManager> prefProvider;

    private final Provider<IUserManager> userManagerProvider;

    private final Provider<IConversationsManager> conversationsManagerProvider;

    public ChatPresenter_MembersInjector(Provider<IPreferenceManager> prefProvider,
            Provider<IUserManager> userManagerProvider,
            Provider<IConversationsManager> conversationsManagerProvider) {
        this.prefProvider = prefProvider;
        this.userManagerProvider = userManagerProvider;
        this.conversationsManagerProvider = conversationsManagerProvider;
    }

    public static MembersInjector<ChatPresenter> create(Provider<IPreferenceManager> prefProvider,
            Provider<IUserManager> userManagerProvider,
            Provider<IConversationsManager> conversationsManagerProvider) {
        return new ChatPresenter_MembersInjector(prefProvider, userManagerProvider, conversationsManagerProvider);
    }

    @Override
    public void injectMembers(ChatPresenter instance) {
        // Each provider is queried on every injectMembers call; whether it returns a shared or a
        // new object depends on how it was bound, not on this class.
        injectPref(instance, prefProvider.get());
        injectUserManager(instance, userManagerProvider.get());
        injectConversationsManager(instance, conversationsManagerProvider.get());
    }

    /**
     * Plain field writes with no null check, so the fields must not be private and a null argument
     * is stored as is.
     */
    public static void injectPref(ChatPresenter instance, IPreferenceManager pref) {
        instance.pref = pref;
    }

    public static void injectUserManager(ChatPresenter instance, IUserManager userManager) {
        instance.userManager = userManager;
    }

    public static void injectConversationsManager(ChatPresenter instance,
            IConversationsManager conversationsManager) {
        instance.conversationsManager = conversationsManager;
    }
}
