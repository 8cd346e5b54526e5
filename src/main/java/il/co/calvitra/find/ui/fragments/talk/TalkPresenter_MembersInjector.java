/*
 * Wires an existing TalkPresenter with a preference manager, a conversations manager and a user
 * manager. create and the constructor only keep the three Providers. The values are fetched on
 * each injectMembers call and written through the static setters, which assign directly and can
 * also be called one at a time.
 */
package il.co.calvitra.find.ui.fragments.talk;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.conversations.IConversationsManager;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class TalkPresenter_MembersInjector implements MembersInjector<TalkPresenter> {
  private final Provider<IPreferenceManager> prefProvider;

  private final Provider<IConversationsManager> conversationsManagerProvider;

  private final Provider<IUserManager> userManagerProvider;

  /**
   * Parameter order is pref, conversations, user, unlike FindPresenter_MembersInjector, which
   * takes the user Provider before the conversations one; passing them swapped would not compile,
   * since the Provider type arguments differ.
   */
  public TalkPresenter_MembersInjector(Provider<IPreferenceManager> prefProvider,
      Provider<IConversationsManager> conversationsManagerProvider,
      Provider<IUserManager> userManagerProvider) {
    this.prefProvider = prefProvider;
    this.conversationsManagerProvider = conversationsManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<TalkPresenter> create(Provider<IPreferenceManager> prefProvider,
      Provider<IConversationsManager> conversationsManagerProvider,
      Provider<IUserManager> userManagerProvider) {
    return new TalkPresenter_MembersInjector(prefProvider, conversationsManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(TalkPresenter instance) {
    // A failing get() stops here, leaving earlier fields assigned and later ones untouched.
    injectPref(instance, prefProvider.get());
    injectConversationsManager(instance, conversationsManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectPref(TalkPresenter instance, IPreferenceManager pref) {
    instance.pref = pref;
  }

  public static void injectConversationsManager(TalkPresenter instance,
      IConversationsManager conversationsManager) {
    instance.conversationsManager = conversationsManager;
  }

  public static void injectUserManager(TalkPresenter instance, IUserManager userManager) {
    instance.userManager = userManager;
  }
}
