/*
 * Supplies managers and preference access to the app's activities and fragments. The Builder
 * gathers five modules: it defaults the managers, preference and API modules and requires the view
 * and Rx support modules, then build passes them to a component that keeps them as final fields.
 * Each inject call forwards to a private helper that builds every dependency on the spot through
 * the getters below. It writes each one into the target's fields via that class's members
 * injector. The getters nest: the kin and find managers each build their own preference manager,
 * and the kin manager also takes the activity from the view module.
 */
package il.co.calvitra.find.ui.base;

import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.ApiModule;
import il.co.calvitra.find.data.restAPI.ApiModule_ProvidesFindApiFactory;
import il.co.calvitra.find.data.restAPI.ApiModule_ProvidesKinApiFactory;
import il.co.calvitra.find.domain.managers.ManagersModule;
import il.co.calvitra.find.domain.managers.ManagersModule_ProvideFindManagerFactory;
import il.co.calvitra.find.domain.managers.ManagersModule_ProvideKinManagerFactory;
import il.co.calvitra.find.domain.managers.ManagersModule_ProvideUserManagerFactory;
import il.co.calvitra.find.domain.managers.find.IFindManager;
import il.co.calvitra.find.domain.managers.kin.IKinManager;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule_ProvidePreferenceManager$domain_releaseFactory;
import il.co.calvitra.find.domain.utils.rx.RxSupportModule;
import il.co.calvitra.find.domain.utils.rx.RxSupportModule_ProvideRxSupportFactory;
import il.co.calvitra.find.ui.activities.MainActivity;
import il.co.calvitra.find.ui.activities.MainActivity_MembersInjector;
import il.co.calvitra.find.ui.activities.chat.ChatActivity;
import il.co.calvitra.find.ui.activities.chat.ChatActivity_MembersInjector;
import il.co.calvitra.find.ui.activities.splash.SplashActivity;
import il.co.calvitra.find.ui.activities.splash.SplashActivity_MembersInjector;
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment;
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment_MembersInjector;
import il.co.calvitra.find.ui.fragments.SettingsFragment;
import il.co.calvitra.find.ui.fragments.SettingsFragment_MembersInjector;
import il.co.calvitra.find.ui.fragments.profile.ProfileFragment;
import il.co.calvitra.find.ui.fragments.profile.ProfileFragment_MembersInjector;
import il.co.calvitra.find.ui.fragments.talk.TalkFragment;
import il.co.calvitra.find.ui.fragments.talk.TalkFragment_MembersInjector;

public final class DaggerBaseViewComponent implements BaseViewComponent {
  private final BaseViewModule baseViewModule;

  private final RxSupportModule rxSupportModule;

  private final PreferenceModule preferenceModule;

  private final ApiModule apiModule;

  private final ManagersModule managersModule;

  private DaggerBaseViewComponent(
      ManagersModule managersModule,
      BaseViewModule baseViewModule,
      RxSupportModule rxSupportModule,
      PreferenceModule preferenceModule,
      ApiModule apiModule) {
    this.baseViewModule = baseViewModule;
    this.rxSupportModule = rxSupportModule;
    this.preferenceModule = preferenceModule;
    this.apiModule = apiModule;
    this.managersModule = managersModule;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Combines the preference module with the context from the view module. No instance is kept, so
   * every caller, the manager getters included, triggers a fresh call into the module.
   */
  private IPreferenceManager getIPreferenceManager() {
    return PreferenceModule_ProvidePreferenceManager$domain_releaseFactory
        .proxyProvidePreferenceManager$domain_release(
            preferenceModule, BaseViewModule_ProvideContextFactory.proxyProvideContext(baseViewModule));
  }

  /**
   * Takes four inputs: the activity from the view module, the Rx support object, a preference
   * manager from getIPreferenceManager and the kin API. Because it calls the preference getter
   * itself, an injection that also injects pref calls the preference provider twice.
   */
  private IKinManager getIKinManager() {
    return ManagersModule_ProvideKinManagerFactory.proxyProvideKinManager(
        managersModule,
        BaseViewModule_ProvideActivityFactory.proxyProvideActivity(baseViewModule),
        RxSupportModule_ProvideRxSupportFactory.proxyProvideRxSupport(rxSupportModule),
        getIPreferenceManager(),
        ApiModule_ProvidesKinApiFactory.proxyProvidesKinApi(apiModule));
  }

  /**
   * Needs only the find API and Rx support, so unlike the other managers it touches neither the
   * view module nor the preference module.
   */
  private IUserManager getIUserManager() {
    return ManagersModule_ProvideUserManagerFactory.proxyProvideUserManager(
        managersModule,
        ApiModule_ProvidesFindApiFactory.proxyProvidesFindApi(apiModule),
        RxSupportModule_ProvideRxSupportFactory.proxyProvideRxSupport(rxSupportModule));
  }

  /**
   * Shares the find API and Rx support inputs with the user manager, but also pulls in a
   * preference manager through its own call to getIPreferenceManager.
   */
  private IFindManager getIFindManager() {
    return ManagersModule_ProvideFindManagerFactory.proxyProvideFindManager(
        managersModule,
        ApiModule_ProvidesFindApiFactory.proxyProvidesFindApi(apiModule),
        RxSupportModule_ProvideRxSupportFactory.proxyProvideRxSupport(rxSupportModule),
        getIPreferenceManager());
  }

  /**
   * The public inject overloads ignore the helpers' return value. All of the work is the field
   * writes done inside the helpers.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(ChatActivity chatActivity) {
    injectChatActivity(chatActivity);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(ProfileFragment profileFragment) {
    injectProfileFragment(profileFragment);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    injectSettingsFragment(settingsFragment);
  }

  @Override
  public void inject(OtherProfileDialogFragment otherProfileDialogFragment) {
    injectOtherProfileDialogFragment(otherProfileDialogFragment);
  }

  @Override
  public void inject(TalkFragment talkFragment) {
    injectTalkFragment(talkFragment);
  }

  /**
   * The kin manager is written first, then the preference manager; counting the kin getter's own
   * call, the preference provider runs twice per injection.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectKinManager(instance, getIKinManager());
    MainActivity_MembersInjector.injectPreference(instance, getIPreferenceManager());
    return instance;
  }

  /**
   * Same two fields as MainActivity, written in the reverse order. Each write is independent, so
   * the order matters only if the providers have side effects.
   */
  private ChatActivity injectChatActivity(ChatActivity instance) {
    ChatActivity_MembersInjector.injectPref(instance, getIPreferenceManager());
    ChatActivity_MembersInjector.injectKinManager(instance, getIKinManager());
    return instance;
  }

  /**
   * Only preferences are needed here, so this injection never touches the managers, API or Rx
   * modules.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectPref(instance, getIPreferenceManager());
    return instance;
  }

  private ProfileFragment injectProfileFragment(ProfileFragment instance) {
    ProfileFragment_MembersInjector.injectPref(instance, getIPreferenceManager());
    ProfileFragment_MembersInjector.injectUserManager(instance, getIUserManager());
    return instance;
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectPref(instance, getIPreferenceManager());
    SettingsFragment_MembersInjector.injectKinManager(instance, getIKinManager());
    return instance;
  }

  /**
   * The widest injection: four fields, written in user, kin, pref, find order, matching the
   * members injector's own injectMembers. The preference provider runs three times here: once
   * directly and once inside each of the kin and find getters.
   */
  private OtherProfileDialogFragment injectOtherProfileDialogFragment(OtherProfileDialogFragment instance) {
    OtherProfileDialogFragment_MembersInjector.injectUserManager(instance, getIUserManager());
    OtherProfileDialogFragment_MembersInjector.injectKinManager(instance, getIKinManager());
    OtherProfileDialogFragment_MembersInjector.injectPref(instance, getIPreferenceManager());
    OtherProfileDialogFragment_MembersInjector.injectFindManager(instance, getIFindManager());
    return instance;
  }

  /**
   * With the nested calls inside the kin and find getters, the preference provider runs three
   * times for one injection.
   */
  private TalkFragment injectTalkFragment(TalkFragment instance) {
    TalkFragment_MembersInjector.injectPref(instance, getIPreferenceManager());
    TalkFragment_MembersInjector.injectKinManager(instance, getIKinManager());
    TalkFragment_MembersInjector.injectFindManager(instance, getIFindManager());
    return instance;
  }

  /**
   * Setters reject null through checkNotNull, so the way to leave a module out is not to call its
   * setter; build then supplies a default or fails.
   */
  public static final class Builder {
    private ApiModule apiModule;

    private BaseViewModule baseViewModule;

    private ManagersModule managersModule;

    private PreferenceModule preferenceModule;

    private RxSupportModule rxSupportModule;

    private Builder() {}

    public Builder managersModule(ManagersModule managersModule) {
      this.managersModule = Preconditions.checkNotNull(managersModule);
      return this;
    }

    public Builder preferenceModule(PreferenceModule preferenceModule) {
      this.preferenceModule = Preconditions.checkNotNull(preferenceModule);
      return this;
    }

    public Builder rxSupportModule(RxSupportModule rxSupportModule) {
      this.rxSupportModule = Preconditions.checkNotNull(rxSupportModule);
      return this;
    }

    public Builder baseViewModule(BaseViewModule baseViewModule) {
      this.baseViewModule = Preconditions.checkNotNull(baseViewModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Defaults are created for the managers, preference and API modules, which have no-argument
     * constructors. The view and Rx support modules have no default, and checkBuilderRequirement
     * throws if either is unset. The view check runs first, so when both are missing the error
     * names BaseViewModule.
     */
    public BaseViewComponent build() {
      if (managersModule == null) {
        this.managersModule = new ManagersModule();
      }
      Preconditions.checkBuilderRequirement(baseViewModule, BaseViewModule.class);
      Preconditions.checkBuilderRequirement(rxSupportModule, RxSupportModule.class);
      if (preferenceModule == null) {
        this.preferenceModule = new PreferenceModule();
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerBaseViewComponent(
          managersModule, baseViewModule, rxSupportModule, preferenceModule, apiModule);
    }
  }
}
