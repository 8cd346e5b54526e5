/*
 * Injects three dependencies into a TalkFragment that was created elsewhere: the preference
 * manager, the kin manager and the find manager. The Providers are held from construction, and
 * injectMembers pulls one value from each and routes it through the public static setters. Other
 * code can also call those setters to set one field by hand.
 */
package il.co.calvitra.find.ui.fragments.talk;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.find.IFindManager;
import il.co.calvitra.find.domain.managers.kin.IKinManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class TalkFragment_MembersInjector implements MembersInjector<TalkFragment> {
  private final Provider<IPreferenceManager> prefProvider;

  private final Provider<IKinManager> kinManagerProvider;

  private final Provider<IFindManager> findManagerProvider;

  public TalkFragment_MembersInjector(Provider<IPreferenceManager> prefProvider,
      Provider<IKinManager> kinManagerProvider, Provider<IFindManager> findManagerProvider) {
    this.prefProvider = prefProvider;
    this.kinManagerProvider = kinManagerProvider;
    this.findManagerProvider = findManagerProvider;
  }

  public static MembersInjector<TalkFragment> create(Provider<IPreferenceManager> prefProvider,
      Provider<IKinManager> kinManagerProvider, Provider<IFindManager> findManagerProvider) {
    return new TalkFragment_MembersInjector(prefProvider, kinManagerProvider, findManagerProvider);
  }

  @Override
  public void injectMembers(TalkFragment instance) {
    // The order here is pref, kinManager, findManager; if kinManagerProvider.get() throws, pref is
    // already set while findManager is not.
    injectPref(instance, prefProvider.get());
    injectKinManager(instance, kinManagerProvider.get());
    injectFindManager(instance, findManagerProvider.get());
  }

  public static void injectPref(TalkFragment instance, IPreferenceManager pref) {
    instance.pref = pref;
  }

  public static void injectKinManager(TalkFragment instance, IKinManager kinManager) {
    instance.kinManager = kinManager;
  }

  /**
   * Overwrites any earlier value, and no check is made on the argument.
   */
  public static void injectFindManager(TalkFragment instance, IFindManager findManager) {
    instance.findManager = findManager;
  }
}
