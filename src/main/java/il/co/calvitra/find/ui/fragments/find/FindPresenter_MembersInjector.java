/*
 * Populates four fields of an existing FindPresenter: pref, userManager, findManager and
 * conversationsManager. The constructor only stores the four Providers, and nothing is fetched
 * until injectMembers runs. That method calls get() on each Provider and hands the result to the
 * matching static setter. Because get() runs on every call, injecting twice may assign different
 * objects, depending on how each Provider is scoped.
 */
package il.co.calvitra.find.ui.fragments.find;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.conversations.IConversationsManager;
import il.co.calvitra.find.domain.managers.find.IFindManager;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class FindPresenter_MembersInjector implements MembersInjector<FindPresenter> {
  private final Provider<IPreferenceManager> prefProvider;

  private final Provider<IUserManager> userManagerProvider;

  private final Provider<IFindManager> findManagerProvider;

  private final Provider<IConversationsManager> conversationsManagerProvider;

  public FindPresenter_MembersInjector(Provider<IPreferenceManager> prefProvider,
      Provider<IUserManager> userManagerProvider, Provider<IFindManager> findManagerProvider,
      Provider<IConversationsManager> conversationsManagerProvider) {
    this.prefProvider = prefProvider;
    this.userManagerProvider = userManagerProvider;
    this.findManagerProvider = findManagerProvider;
    this.conversationsManagerProvider = conversationsManagerProvider;
  }

  public static MembersInjector<FindPresenter> create(Provider<IPreferenceManager> prefProvider,
      Provider<IUserManager> userManagerProvider, Provider<IFindManager> findManagerProvider,
      Provider<IConversationsManager> conversationsManagerProvider) {
    return new FindPresenter_MembersInjector(prefProvider, userManagerProvider, findManagerProvider, conversationsManagerProvider);
  }

  @Override
  public void injectMembers(FindPresenter instance) {
    // The setters run in field order and don't depend on one another; a get() that throws stops
    // the sequence, leaving earlier fields set and later ones untouched.
    injectPref(instance, prefProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectFindManager(instance, findManagerProvider.get());
    injectConversationsManager(instance, conversationsManagerProvider.get());
  }

  /**
   * Assigns the value as given, with no null check, so a null argument simply leaves the field
   * null.
   */
  public static void injectPref(FindPresenter instance, IPreferenceManager pref) {
    instance.pref = pref;
  }

  public static void injectUserManager(FindPresenter instance, IUserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectFindManager(FindPresenter instance, IFindManager findManager) {
    instance.findManager = findManager;
  }

  public static void injectConversationsManager(FindPresenter instance,
      IConversationsManager conversationsManager) {
    instance.conversationsManager = conversationsManager;
  }
}
