/*
 * Fills four fields of a SplashPresenter: pref, userManager, conversationsManager and
 * facebookManager. injectMembers reads one value from each provider per call, in that order, and
 * passes it to the matching static setter. DaggerBasePresenterComponent calls these setters
 * directly, in the same order, with managers it assembles from its modules rather than from these
 * providers.
 */
package il.co.calvitra.find.ui.activities.splash;

import dagger.MembersInjector;

import il.co.calvitra.find.domain.managers.conversations.IConversationsManager;
import il.co.calvitra.find.domain.managers.facebook.IFacebookManager;
import il.co.calvitra.find.domain.managers.user.IUserManager;
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager;

import javax.inject.Provider;

/**
 * Only the four providers are held and no injected value is kept, so one injector can serve many
 * presenters.
 */
public final class SplashPresenter_MembersInjector implements MembersInjector<SplashPresenter> {
    private final Provider<IPreferenceManager> prefProvider;

    private final Provider<IUserManager> userManagerProvider;

    private final Provider<IConversationsManager> conversationsManagerProvider;

    private final Provider<IFacebookManager> facebookManagerProvider;

    public SplashPresenter_MembersInjector(Provider<IPreferenceManager> prefProvider,
            Provider<IUserManager> userManagerProvider,
            Provider<IConversationsManager> conversationsManagerProvider,
            Provider<IFacebookManager> facebookManagerProvider) {
        this.prefProvider = prefProvider;
        this.userManagerProvider = userManagerProvider;
        this.conversationsManagerProvider = conversationsManagerProvider;
        this.facebookManagerProvider = facebookManagerProvider;
    }

    public static MembersInjector<SplashPresenter> create(Provider<IPreferenceManager> prefProvider,
            Provider<IUserManager> userManagerProvider,
            Provider<IConversationsManager> conversationsManagerProvider,
            Provider<IFacebookManager> facebookManagerProvider) {
        return new SplashPresenter_MembersInjector(prefProvider, userManagerProvider, conversationsManagerProvider, facebookManagerProvider);
    }

    @Override
    public void injectMembers(SplashPresenter instance) {
        // A provider that throws leaves earlier fields already set and later ones untouched, since
        // the four steps run one after another with nothing undone.
        injectPref(instance, prefProvider.get());
        injectUserManager(instance, userManagerProvider.get());
        injectConversationsManager(instance, conversationsManagerProvider.get());
        injectFacebookManager(instance, facebookManagerProvider.get());
    }

    /**
     * Each setter writes the field as given, null included, so the presenter fields must be
     * reachable from this package.
     */
    public static void injectPref(SplashPresenter instance, IPreferenceManager pref) {
        instance.pref = pref;
    }

    public static void injectUserManager(SplashPresenter instance, IUserManager userManager) {
        instance.userManager = userManager;
    }

    public static void injectConversationsManager(SplashPresenter instance,
            IConversationsManager conversationsManager) {
        instance.conversationsManager = conversationsManager;
    }

    public static void injectFacebookManager(SplashPresenter instance,
            IFacebookManager facebookManager) {
        instance.facebookManager = facebookManager;
    }
}
