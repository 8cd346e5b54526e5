/*
 * Writes a preference manager into an FCMListenerService. The Builder collects two modules,
 * supplies a default PreferenceModule when none was given and insists on a BaseServiceModule. On
 * each inject call the component asks the base module for a context, hands it with the preference
 * module to the preference factory, and stores the result in the service's pref field.
 */
package il.co.calvitra.find.ui.base;

import dagger.internal.Preconditions;

import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule_ProvidePreferenceManager$domain_releaseFactory;
import il.co.calvitra.find.network.FCMListenerService;
import il.co.calvitra.find.network.FCMListenerService_MembersInjector;

public final class DaggerBaseServiceComponent implements BaseServiceComponent {
  private final BaseServiceModule baseServiceModule;

  private final PreferenceModule preferenceModule;

  private DaggerBaseServiceComponent(PreferenceModule preferenceModule, BaseServiceModule baseServiceModule) {
    this.baseServiceModule = baseServiceModule;
    this.preferenceModule = preferenceModule;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Nothing is cached. Every call goes back to both modules, so each injection gets whatever the
   * preference provider returns for the current context.
   */
  private IPreferenceManager getIPreferenceManager() {
    return PreferenceModule_ProvidePreferenceManager$domain_releaseFactory
        .proxyProvidePreferenceManager$domain_release(
            preferenceModule, BaseServiceModule_ProvideContextFactory.proxyProvideContext(baseServiceModule));
  }

  @Override
  public void inject(FCMListenerService fcmListenerService) {
    injectFCMListenerService(fcmListenerService);
  }

  private FCMListenerService injectFCMListenerService(FCMListenerService instance) {
    FCMListenerService_MembersInjector.injectPref(instance, getIPreferenceManager());
    return instance;
  }

  public static final class Builder {
    private BaseServiceModule baseServiceModule;

    private PreferenceModule preferenceModule;

    private Builder() {}

    public Builder preferenceModule(PreferenceModule preferenceModule) {
      this.preferenceModule = Preconditions.checkNotNull(preferenceModule);
      return this;
    }

    public Builder baseServiceModule(BaseServiceModule baseServiceModule) {
      this.baseServiceModule = Preconditions.checkNotNull(baseServiceModule);
      return this;
    }

    /**
     * A missing PreferenceModule is replaced by a new default one. A missing BaseServiceModule
     * makes checkBuilderRequirement throw, since in this component only that module supplies the
     * context.
     */
    public BaseServiceComponent build() {
      if (preferenceModule == null) {
        this.preferenceModule = new PreferenceModule();
      }
      Preconditions.checkBuilderRequirement(baseServiceModule, BaseServiceModule.class);
      return new DaggerBaseServiceComponent(preferenceModule, baseServiceModule);
    }
  }
}
