/*
 * Writes four dependencies into an OtherProfileDialogFragment's fields. There are two ways to use
 * it. An instance built by create wraps four providers, and its injectMembers pulls one value from
 * each and stores it. The static inject methods take the value directly and need no provider.
 */
package il.co.calvitra.find.ui.dialog;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.find.IFindManager;
import il.co.calvitra.find.domain.managers.kin.IKinManager;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class OtherProfileDialogFragment_MembersInjector implements MembersInjector<OtherProfileDialogFragment> {
  private final Provider<IUserManager> userManagerProvider;

  private final Provider<IKinManager> kinManagerProvider;

  private final Provider<IPreferenceManager> prefProvider;

  private final Provider<IFindManager> findManagerProvider;

  public OtherProfileDialogFragment_MembersInjector(
      Provider<IUserManager> userManagerProvider,
      Provider<IKinManager> kinManagerProvider,
      Provider<IPreferenceManager> prefProvider,
      Provider<IFindManager> findManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.kinManagerProvider = kinManagerProvider;
    this.prefProvider = prefProvider;
    this.findManagerProvider = findManagerProvider;
  }

  public static MembersInjector<OtherProfileDialogFragment> create(
      Provider<IUserManager> userManagerProvider,
      Provider<IKinManager> kinManagerProvider,
      Provider<IPreferenceManager> prefProvider,
      Provider<IFindManager> findManagerProvider) {
    return new OtherProfileDialogFragment_MembersInjector(
        userManagerProvider, kinManagerProvider, prefProvider, findManagerProvider);
  }

  /**
   * Fields are filled in user, kin, pref, find order, calling each provider's get once. A provider
   * that throws leaves the earlier fields set and the later ones untouched.
   */
  @Override
  public void injectMembers(OtherProfileDialogFragment instance) {
    injectUserManager(instance, userManagerProvider.get());
    injectKinManager(instance, kinManagerProvider.get());
    injectPref(instance, prefProvider.get());
    injectFindManager(instance, findManagerProvider.get());
  }

  /**
   * The static setters assign fragment fields directly, so those fields must be reachable from
   * this package. They store whatever is passed, null included, without any check.
   */
  public static void injectUserManager(OtherProfileDialogFragment instance, IUserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectKinManager(OtherProfileDialogFragment instance, IKinManager kinManager) {
    instance.kinManager = kinManager;
  }

  public static void injectPref(OtherProfileDialogFragment instance, IPreferenceManager pref) {
    instance.pref = pref;
  }

  public static void injectFindManager(OtherProfileDialogFragment instance, IFindManager findManager) {
    instance.findManager = findManager;
  }
}
