/*
 * Dagger component that injects the four presenters listed here with preferences, managers, the
 * API, the activity and an Rx helper. Each create() call builds a new graph. It hands the activity
 * to BasePresenterModule and the activity's lifecycle to RxSupportModule, so streams set up
 * through that graph end with that activity. Separate create() calls share no graph.
 */
package il.co.calvitra.find.ui.base

import androidx.appcompat.app.AppCompatActivity

import dagger.Component

import il.co.calvitra.find.data.restAPI.ApiModule
import il.co.calvitra.find.domain.managers.ManagersModule
import il.co.calvitra.find.domain.utils.preference.PreferenceModule
import il.co.calvitra.find.domain.utils.rx.RxSupportModule
import il.co.calvitra.find.ui.activities.chat.ChatPresenter
import il.co.calvitra.find.ui.activities.splash.SplashPresenter
import il.co.calvitra.find.ui.fragments.find.FindPresenter
import il.co.calvitra.find.ui.fragments.talk.TalkPresenter

/**
 * Dagger component for presenters; each create() call makes a fresh graph whose Rx work follows
 * the activity's lifecycle.
 */
@Component(modules = [
    PreferenceModule::class,
    BasePresenterModule::class,
    ManagersModule::class,
    ApiModule::class,
    RxSupportModule::class])
interface BasePresenterComponent {

    fun inject(presenter: FindPresenter)

    fun inject(presenter: SplashPresenter)

    fun inject(presenter: TalkPresenter)

    fun inject(presenter: ChatPresenter)

    companion object {
        // Only modules that take constructor arguments are passed in; Dagger creates the other
        // modules itself.
        fun create(activity: AppCompatActivity): BasePresenterComponent {
            return DaggerBasePresenterComponent.builder()
                    .basePresenterModule(BasePresenterModule(activity))
                    .rxSupportModule(RxSupportModule(activity.lifecycle))
                    .build()
        }
    }
}
