/*
 * Sets the pref and userManager fields on an existing ProfileFragment from two stored Providers,
 * fetching each value only when injectMembers is called.
 */
package il.co.calvitra.find.ui.fragments.profile;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class ProfileFragment_MembersInjector implements MembersInjector<ProfileFragment> {
  private final Provider<IPreferenceManager> prefProvider;

  private final Provider<IUserManager> userManagerProvider;

  public ProfileFragment_MembersInjector(Provider<IPreferenceManager> prefProvider,
      Provider<IUserManager> userManagerProvider) {
    this.prefProvider = prefProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<ProfileFragment> create(Provider<IPreferenceManager> prefProvider,
      Provider<IUserManager> userManagerProvider) {
    return new ProfileFragment_MembersInjector(prefProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    // get() is called on every injection, so a second call on the same fragment replaces both
    // fields with whatever the Providers return at that time; an exception from the first get()
    // leaves both fields unset.
    injectPref(instance, prefProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  /**
   * Usable without an injector instance, by code that supplies the value itself.
   */
  public static void injectPref(ProfileFragment instance, IPreferenceManager pref) {
    instance.pref = pref;
  }

  public static void injectUserManager(ProfileFragment instance, IUserManager userManager) {
    instance.userManager = userManager;
  }
}
