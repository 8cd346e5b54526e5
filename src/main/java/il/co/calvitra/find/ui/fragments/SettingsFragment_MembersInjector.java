/*
 * Fills the pref and kinManager fields of a SettingsFragment that already exists, taking one value
 * from each stored Provider every time injectMembers runs. The static create and inject methods
 * let callers build the injector, or set a single field without one.
 */
package il.co.calvitra.find.ui.fragments;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.kin.IKinManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<IPreferenceManager> prefProvider;

  private final Provider<IKinManager> kinManagerProvider;

  public SettingsFragment_MembersInjector(Provider<IPreferenceManager> prefProvider,
      Provider<IKinManager> kinManagerProvider) {
    this.prefProvider = prefProvider;
    this.kinManagerProvider = kinManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<IPreferenceManager> prefProvider,
      Provider<IKinManager> kinManagerProvider) {
    return new SettingsFragment_MembersInjector(prefProvider, kinManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // If prefProvider.get() throws, neither field is set; if the kin lookup throws, pref stays
    // assigned.
    injectPref(instance, prefProvider.get());
    injectKinManager(instance, kinManagerProvider.get());
  }

  public static void injectPref(SettingsFragment instance, IPreferenceManager pref) {
    instance.pref = pref;
  }

  public static void injectKinManager(SettingsFragment instance, IKinManager kinManager) {
    instance.kinManager = kinManager;
  }
}
