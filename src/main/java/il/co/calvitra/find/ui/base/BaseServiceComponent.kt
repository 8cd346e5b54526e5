/*
 * Dagger component that injects FCMListenerService with preferences, using the service itself as
 * the Context, so no activity or lifecycle is involved.
 */
package il.co.calvitra.find.ui.base

import dagger.Component

import il.co.calvitra.find.domain.utils.preference.PreferenceModule
import il.co.calvitra.find.network.FCMListenerService

/**
 * Dagger component for services. Build it with
 * DaggerBaseServiceComponent.builder().baseServiceModule(BaseServiceModule(service)).build().
 */
@Component(modules = [BaseServiceModule::class, PreferenceModule::class])
interface BaseServiceComponent {

    fun inject(fcmListenerService: FCMListenerService)
}
