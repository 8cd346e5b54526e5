/*
 * Dagger component that supplies an IPreferenceManager to FindApplication and SignalRHubConnection
 * instances. The Builder collects the modules and build() hands them to the private constructor.
 * Each inject call then routes to a private helper, which writes the manager into the target's
 * pref field through the matching MembersInjector's static injectPref. The manager is produced by
 * the preference module factory, using the context taken from the app module.
 */
package il.co.calvitra.find.app;

import dagger.internal.Preconditions;

import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule_ProvidePreferenceManager$domain_releaseFactory;
import il.co.calvitra.find.signalR.SignalRHubConnection;
import il.co.calvitra.find.signalR.SignalRHubConnection_MembersInjector;

public final class DaggerAppComponent implements AppComponent {
  private final AppModule appModule;

  private final PreferenceModule preferenceModule;

  private DaggerAppComponent(PreferenceModule preferenceModuleParam, AppModule appModuleParam) {
    this.appModule = appModuleParam;
    this.preferenceModule = preferenceModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Nothing is cached in this class, so every injection calls the preference module's provide
   * method again with the app module's context.
   */
  private IPreferenceManager getIPreferenceManager() {
    return PreferenceModule_ProvidePreferenceManager$domain_releaseFactory.proxyProvidePreferenceManager$domain_release(preferenceModule, AppModule_ProvideContextFactory.proxyProvideContext(appModule));
  }

  @Override
  public void inject(FindApplication findApplication) {
    injectFindApplication(findApplication);
  }

  @Override
  public void inject(SignalRHubConnection signalRHubConnection) {
    injectSignalRHubConnection(signalRHubConnection);
  }

  private FindApplication injectFindApplication(FindApplication instance) {
    FindApplication_MembersInjector.injectPref(instance, getIPreferenceManager());
    return instance;
  }

  private SignalRHubConnection injectSignalRHubConnection(SignalRHubConnection instance) {
    SignalRHubConnection_MembersInjector.injectPref(instance, getIPreferenceManager());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private PreferenceModule preferenceModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModuleParam) {
      // A null argument is rejected here by checkNotNull, so the failure points at the setter call
      // rather than at build().
      this.appModule = Preconditions.checkNotNull(appModuleParam);
      return this;
    }

    public Builder preferenceModule(PreferenceModule preferenceModuleParam) {
      this.preferenceModule = Preconditions.checkNotNull(preferenceModuleParam);
      return this;
    }

    public AppComponent build() {
      // A missing preference module is replaced with a default instance, so calling
      // preferenceModule() on the builder is optional.
      if (preferenceModule == null) {
        this.preferenceModule = new PreferenceModule();
      }
      // The app module has no default, so build() throws if appModule() was never called.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(preferenceModule, appModule);
    }
  }
}
