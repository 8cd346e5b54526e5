/*
 * Supplies the app's manager interfaces to Dagger, building each concrete manager from the API
 * client, Rx helper and preference dependencies that Dagger injects. No provider here carries a
 * scope annotation, so Dagger calls the provider again, and gets a new manager, each time one is
 * requested. The Kin manager is the only one that needs an Activity, so it can be provided only
 * where the graph binds one.
 */
package il.co.calvitra.find.domain.managers

import android.app.Activity
import dagger.Module
import dagger.Provides
import il.co.calvitra.find.data.restAPI.find.IFindApi
import il.co.calvitra.find.data.restAPI.kin.IKinApi
import il.co.calvitra.find.domain.managers.conversations.ConversationsManager
import il.co.calvitra.find.domain.managers.conversations.IConversationsManager
import il.co.calvitra.find.domain.managers.facebook.FacebookManager
import il.co.calvitra.find.domain.managers.facebook.IFacebookManager
import il.co.calvitra.find.domain.managers.find.FindManager
import il.co.calvitra.find.domain.managers.find.IFindManager
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.managers.kin.KinManager
import il.co.calvitra.find.domain.managers.user.IUserManager
import il.co.calvitra.find.domain.managers.user.UserManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper

@Module
class ManagersModule {

    @Provides
    fun provideKinManager(
        activity: Activity,
        rx: IAhalRxHelper,
        preference: IPreferenceManager,
        kinApi: IKinApi
    ): IKinManager {
        // Only the Kin manager takes the Kin API, and it uses it together with preferences and the
        // Activity.
        return KinManager(activity, rx, preference, kinApi)
    }

    @Provides
    fun provideUserManager(
        findApi: IFindApi,
        rx: IAhalRxHelper
    ): IUserManager {
        // The user and conversation managers need the same two dependencies: the find API and the
        // Rx helper.
        return UserManager(findApi, rx)
    }
    @Provides
    fun provideConversationsManager(
            findApi: IFindApi,
            rx: IAhalRxHelper
    ): IConversationsManager {
        return ConversationsManager(findApi, rx)
    }

    @Provides
    fun provideFacebookManager(
        rx: IAhalRxHelper,
        pref: IPreferenceManager
    ): IFacebookManager {
        // The Facebook manager gets no API client, only the Rx helper and preferences.
        return FacebookManager(rx, pref)
    }
    @Provides
    fun provideFindManager(
            findApi: IFindApi,
            rx: IAhalRxHelper,
            pref: IPreferenceManager
    ): IFindManager {
        return FindManager(findApi, rx, pref)
    }

}
