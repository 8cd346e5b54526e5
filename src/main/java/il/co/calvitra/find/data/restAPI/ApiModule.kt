/*
 * Dagger module that supplies the Kin and Find REST APIs, each built by its own factory. The
 * methods are unscoped, so each injection calls the factory again.
 */
package il.co.calvitra.find.data.restAPI

import dagger.Module
import dagger.Provides

import il.co.calvitra.find.data.restAPI.find.FindApiFactory
import il.co.calvitra.find.data.restAPI.find.IFindApi
import il.co.calvitra.find.data.restAPI.kin.IKinApi
import il.co.calvitra.find.data.restAPI.kin.KinApiFactory

@Module
class ApiModule {

    @Provides
    fun providesKinApi(): IKinApi =
            KinApiFactory.createApi()

    @Provides
    fun providesFindApi(): IFindApi =
            FindApiFactory.createApi()

}
