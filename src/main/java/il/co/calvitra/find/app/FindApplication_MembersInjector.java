/*
 * Writes an IPreferenceManager into FindApplication's pref field, either from a stored Provider
 * via injectMembers or directly via the static injectPref.
 */
package il.co.calvitra.find.app;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class FindApplication_MembersInjector implements MembersInjector<FindApplication> {
  private final Provider<IPreferenceManager> prefProvider;

  public FindApplication_MembersInjector(Provider<IPreferenceManager> prefProvider) {
    this.prefProvider = prefProvider;
  }

  public static MembersInjector<FindApplication> create(
      Provider<IPreferenceManager> prefProvider) {
    return new FindApplication_MembersInjector(prefProvider);
  }

  @Override
  public void injectMembers(FindApplication instance) {
    // The provider is queried on each call, so which manager is written depends on that provider.
    injectPref(instance, prefProvider.get());
  }

  public static void injectPref(FindApplication instance, IPreferenceManager pref) {
    instance.pref = pref;
  }
}
