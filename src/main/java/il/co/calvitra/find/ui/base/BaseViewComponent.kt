/*
 * Declares the Dagger graph for the screens listed below and builds it for an activity, a dialog
 * fragment or a plain fragment. Each create call builds a new component with fresh instances of
 * all five modules, so nothing is shared between screens through this component. A host passes
 * itself to create and then to its matching inject method. BaseViewModule supplies the activity,
 * context and fragment, and RxSupportModule receives the host's lifecycle.
 */
package il.co.calvitra.find.ui.base

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ComponentActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import dagger.Component

import il.co.calvitra.find.data.restAPI.ApiModule
import il.co.calvitra.find.domain.managers.ManagersModule
import il.co.calvitra.find.domain.utils.preference.PreferenceModule
import il.co.calvitra.find.domain.utils.rx.RxSupportModule
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment
import il.co.calvitra.find.ui.fragments.SettingsFragment
import il.co.calvitra.find.ui.fragments.profile.ProfileFragment
import il.co.calvitra.find.ui.fragments.talk.TalkFragment

@Component(modules = [
	ManagersModule::class,
	PreferenceModule::class,
	RxSupportModule::class,
	BaseViewModule::class,
	ApiModule::class])
interface BaseViewComponent {

    // Activities
    fun inject(mainActivity: MainActivity)

	fun inject(chatActivity: ChatActivity)

    fun inject(splashActivity: SplashActivity)

    // Dialog
    fun inject(otherProfileDialogFragment: OtherProfileDialogFragment)

    //Fragments
	fun inject(settingsFragment: SettingsFragment)

	fun inject(profileFragment: ProfileFragment)

    fun inject(talkFragment: TalkFragment)



    companion object {
        // For an activity host the fragment is null, so BaseViewModule provides the activity
        // itself as Context and a null Fragment.
        fun create(activity: AppCompatActivity): BaseViewComponent {
            return DaggerBaseViewComponent.builder()
                    .baseViewModule(BaseViewModule(activity = activity, fragment = null))
                    .managersModule(ManagersModule())
                    .preferenceModule(PreferenceModule())
                    .apiModule(ApiModule())
                    .rxSupportModule(RxSupportModule(activity.lifecycle))
                    .build()
        }

        // Kotlin picks this overload over the Fragment one for DialogFragment arguments because it
        // is the more specific type; the body is the same. The host must already be attached,
        // since a null activity fails the cast.
        fun create(fragment: DialogFragment): BaseViewComponent {
            return DaggerBaseViewComponent.builder()
                    .baseViewModule(BaseViewModule(activity = fragment.activity as ComponentActivity, fragment = fragment))
                    .managersModule(ManagersModule())
                    .preferenceModule(PreferenceModule())
                    .apiModule(ApiModule())
                    .rxSupportModule(RxSupportModule(fragment.lifecycle))
                    .build()
        }

        // The lifecycle passed on here is the fragment's own, not its activity's.
        fun create(fragment: Fragment): BaseViewComponent {
            return DaggerBaseViewComponent.builder()
                    .baseViewModule(BaseViewModule(activity = fragment.activity as ComponentActivity, fragment = fragment))
                    .managersModule(ManagersModule())
                    .preferenceModule(PreferenceModule())
                    .apiModule(ApiModule())
                    .rxSupportModule(RxSupportModule(fragment.lifecycle))
                    .build()
        }
    }
}
