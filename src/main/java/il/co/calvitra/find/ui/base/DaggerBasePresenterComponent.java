/*
 * Wires four presenters, FindPresenter, SplashPresenter, TalkPresenter and ChatPresenter, to their
 * managers and preferences. A Builder collects five modules, creating PreferenceModule,
 * ManagersModule and ApiModule by default and requiring BasePresenterModule and RxSupportModule.
 * Each inject method calls private getters that build every dependency on the spot through the
 * static proxy methods of the module factories, feeding one result into the next: a preference
 * manager is built from the Context of BasePresenterModule, and managers are built from the API
 * and the Rx helper. Nothing is cached in this class, so every injection asks the modules again.
 */
package il.co.calvitra.find.ui.base;

import dagger.internal.Preconditions;

import il.co.calvitra.find.data.restAPI.ApiModule;
import il.co.calvitra.find.data.restAPI.ApiModule_ProvidesFindApiFactory;
import il.co.calvitra.find.domain.managers.ManagersModule;
import il.co.calvitra.find.domain.managers.ManagersModule_ProvideConversationsManagerFactory;
import il.co.calvitra.find.domain.managers.ManagersModule_ProvideFacebookManagerFactory;
import il.co.calvitra.find.domain.managers.ManagersModule_ProvideFindManagerFactory;
import il.co.calvitra.find.domain.managers.ManagersModule_ProvideUserManagerFactory;
import il.co.calvitra.find.domain.managers.conversations.IConversationsManager;
import il.co.calvitra.find.domain.managers.facebook.IFacebookManager;
import il.co.calvitra.find.domain.managers.find.IFindManager;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule;
import il.co.calvitra.find.domain.utils.preference.PreferenceModule_ProvidePreferenceManager$domain_releaseFactory;
import il.co.calvitra.find.domain.utils.rx.RxSupportModule;
import il.co.calvitra.find.domain.utils.rx.RxSupportModule_ProvideRxSupportFactory;
import il.co.calvitra.find.ui.activities.chat.ChatPresenter;
import il.co.calvitra.find.ui.activities.chat.ChatPresenter_MembersInjector;
import il.co.calvitra.find.ui.activities.splash.SplashPresenter;
import il.co.calvitra.find.ui.activities.splash.SplashPresenter_MembersInjector;
import il.co.calvitra.find.ui.fragments.find.FindPresenter;
import il.co.calvitra.find.ui.fragments.find.FindPresenter_MembersInjector;
import il.co.calvitra.find.ui.fragments.talk.TalkPresenter;
import il.co.calvitra.find.ui.fragments.talk.TalkPresenter_MembersInjector;

public final class DaggerBasePresenterComponent implements BasePresenterComponent {
    /**
     * Modules are held for the component's lifetime and passed to the factory proxies on every
     * lookup; all five are non-null once build() returns, since it either fills a default or
     * checks the value.
     */
    private final PreferenceModule preferenceModule;

    private final BasePresenterModule basePresenterModule;

    private final ApiModule apiModule;

    private final RxSupportModule rxSupportModule;

    private final ManagersModule managersModule;

    /**
     * Private, so instances come only from Builder.build().
     */
    private DaggerBasePresenterComponent(PreferenceModule preferenceModuleParam,
            BasePresenterModule basePresenterModuleParam, ManagersModule managersModuleParam,
            ApiModule apiModuleParam, RxSupportModule rxSupportModuleParam) {
        this.basePresenterModule = basePresenterModuleParam;
        this.preferenceModule = preferenceModuleParam;
        this.apiModule = apiModuleParam;
        this.rxSupportModule = rxSupportModuleParam;
        this.managersModule = managersModuleParam;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Takes the Context from BasePresenterModule first and then passes it with PreferenceModule to
     * the preference factory; a null Context stops here with the context factory's
     * NullPointerException.
     */
    private IPreferenceManager getIPreferenceManager() {
        return PreferenceModule_ProvidePreferenceManager$domain_releaseFactory.proxyProvidePreferenceManager$domain_release(preferenceModule, BasePresenterModule_ProvideContextFactory.proxyProvideContext(basePresenterModule));
    }

    /**
     * Each call obtains the API and the Rx helper afresh and hands both to ManagersModule; the
     * conversations manager takes the same two inputs.
     */
    private IUserManager getIUserManager() {
        return ManagersModule_ProvideUserManagerFactory.proxyProvideUserManager(managersModule, ApiModule_ProvidesFindApiFactory.proxyProvidesFindApi(apiModule), RxSupportModule_ProvideRxSupportFactory.proxyProvideRxSupport(rxSupportModule));
    }

    /**
     * Also needs the preference manager, so each call runs the whole getIPreferenceManager chain
     * as well, including the Context lookup.
     */
    private IFindManager getIFindManager() {
        return ManagersModule_ProvideFindManagerFactory.proxyProvideFindManager(managersModule, ApiModule_ProvidesFindApiFactory.proxyProvidesFindApi(apiModule), RxSupportModule_ProvideRxSupportFactory.proxyProvideRxSupport(rxSupportModule), getIPreferenceManager());
    }

    private IConversationsManager getIConversationsManager() {
        return ManagersModule_ProvideConversationsManagerFactory.proxyProvideConversationsManager(managersModule, ApiModule_ProvidesFindApiFactory.proxyProvidesFindApi(apiModule), RxSupportModule_ProvideRxSupportFactory.proxyProvideRxSupport(rxSupportModule));
    }

    /**
     * Takes no API; only the Rx helper and the preference manager feed it.
     */
    private IFacebookManager getIFacebookManager() {
        return ManagersModule_ProvideFacebookManagerFactory.proxyProvideFacebookManager(managersModule, RxSupportModule_ProvideRxSupportFactory.proxyProvideRxSupport(rxSupportModule), getIPreferenceManager());
    }

    /**
     * Each public inject method forwards to a private helper that sets every field through the
     * presenter's static MembersInjector setters, without going through Provider objects.
     */
    @Override
    public void inject(FindPresenter presenter) {
        injectFindPresenter(presenter);
    }

    @Override
    public void inject(SplashPresenter presenter) {
        injectSplashPresenter(presenter);
    }

    @Override
    public void inject(TalkPresenter presenter) {
        injectTalkPresenter(presenter);
    }

    @Override
    public void inject(ChatPresenter presenter) {
        injectChatPresenter(presenter);
    }

    /**
     * One FindPresenter injection calls getIPreferenceManager twice, once directly and once inside
     * getIFindManager, and the API and Rx factories three times each, through the user, find and
     * conversations managers.
     */
    private FindPresenter injectFindPresenter(FindPresenter instance) {
        FindPresenter_MembersInjector.injectPref(instance, getIPreferenceManager());
        FindPresenter_MembersInjector.injectUserManager(instance, getIUserManager());
        FindPresenter_MembersInjector.injectFindManager(instance, getIFindManager());
        FindPresenter_MembersInjector.injectConversationsManager(instance, getIConversationsManager());
        return instance;
    }

    /**
     * For a SplashPresenter the preference manager is built twice (pref and Facebook manager), the
     * API twice (user and conversations managers) and the Rx helper three times (user,
     * conversations and Facebook managers).
     */
    private SplashPresenter injectSplashPresenter(SplashPresenter instance) {
        SplashPresenter_MembersInjector.injectPref(instance, getIPreferenceManager());
        SplashPresenter_MembersInjector.injectUserManager(instance, getIUserManager());
        SplashPresenter_MembersInjector.injectConversationsManager(instance, getIConversationsManager());
        SplashPresenter_MembersInjector.injectFacebookManager(instance, getIFacebookManager());
        return instance;
    }

    /**
     * Sets the conversations manager before the user manager, unlike the other helpers; the order
     * matters only if a module method has side effects.
     */
    private TalkPresenter injectTalkPresenter(TalkPresenter instance) {
        TalkPresenter_MembersInjector.injectPref(instance, getIPreferenceManager());
        TalkPresenter_MembersInjector.injectConversationsManager(instance, getIConversationsManager());
        TalkPresenter_MembersInjector.injectUserManager(instance, getIUserManager());
        return instance;
    }

    private ChatPresenter injectChatPresenter(ChatPresenter instance) {
        ChatPresenter_MembersInjector.injectPref(instance, getIPreferenceManager());
        ChatPresenter_MembersInjector.injectUserManager(instance, getIUserManager());
        ChatPresenter_MembersInjector.injectConversationsManager(instance, getIConversationsManager());
        return instance;
    }

    /**
     * Collects modules before construction; each setter rejects null at once through checkNotNull
     * and returns the builder for chaining, and a later call for the same module replaces the
     * earlier one.
     */
    public static final class Builder {
        private PreferenceModule preferenceModule;

        private BasePresenterModule basePresenterModule;

        private ManagersModule managersModule;

        private ApiModule apiModule;

        private RxSupportModule rxSupportModule;

        private Builder() {
        }

        public Builder preferenceModule(PreferenceModule preferenceModule) {
            this.preferenceModule = Preconditions.checkNotNull(preferenceModule);
            return this;
        }

        public Builder basePresenterModule(BasePresenterModule basePresenterModule) {
            this.basePresenterModule = Preconditions.checkNotNull(basePresenterModule);
            return this;
        }

        public Builder rxSupportModule(RxSupportModule rxSupportModule) {
            this.rxSupportModule = Preconditions.checkNotNull(rxSupportModule);
            return this;
        }

        public Builder managersModule(ManagersModule managersModule) {
            this.managersModule = Preconditions.checkNotNull(managersModule);
            return this;
        }

        public Builder apiModule(ApiModule apiModule) {
            this.apiModule = Preconditions.checkNotNull(apiModule);
            return this;
        }

        /**
         * Fills defaults only for optional modules left unset, so a module passed earlier is kept.
         * BasePresenterModule and RxSupportModule have no default, so build() throws if either was
         * never set; for example builder().basePresenterModule(m).build() gets past the defaults
         * and fails on the RxSupportModule check.
         */
        public BasePresenterComponent build() {
            if (preferenceModule == null) {
                this.preferenceModule = new PreferenceModule();
            }
            Preconditions.checkBuilderRequirement(basePresenterModule, BasePresenterModule.class);
            if (managersModule == null) {
                this.managersModule = new ManagersModule();
            }
            if (apiModule == null) {
                this.apiModule = new ApiModule();
            }
            Preconditions.checkBuilderRequirement(rxSupportModule, RxSupportModule.class);
            return new DaggerBasePresenterComponent(preferenceModule, basePresenterModule, managersModule, apiModule, rxSupportModule);
        }
    }
}
