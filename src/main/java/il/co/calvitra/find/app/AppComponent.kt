/*
 * Dagger component built from AppModule and PreferenceModule. create() builds it for an
 * application, and the inject methods fill the @Inject fields of FindApplication and
 * SignalRHubConnection.
 */
package il.co.calvitra.find.app

import android.app.Application

import dagger.Component

import il.co.calvitra.find.domain.utils.preference.PreferenceModule
import il.co.calvitra.find.signalR.SignalRHubConnection

@Component(modules = [AppModule::class, PreferenceModule::class])
interface AppComponent {

    companion object {
        fun create(application: Application): AppComponent {
            // DaggerAppComponent is generated by Dagger from this interface.
            return DaggerAppComponent.builder()
                    .appModule(AppModule(application))
                    .preferenceModule(PreferenceModule())
                    .build()
        }
    }


    fun inject(application: FindApplication)
    fun inject(signalRHubConnection: SignalRHubConnection)
}
