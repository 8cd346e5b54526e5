/*
 * Builds the Kin API once per call to createApi. It registers OfferTypeParser as the Gson adapter
 * for OfferType, builds a Retrofit IKinRestAPI and wraps it in KinApi. The base URL is read from
 * the kin.api.url system property when the object initialises, with a built-in default.
 */
package il.co.calvitra.find.data.restAPI.kin

import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferType
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferTypeParser

import studio.evvadex.ahal.data.restAPI.AhalRestApiBuilderHelper

object KinApiFactory {
    private val mainDomain = System.getProperty("kin.api.url", "https://kin-backend.example:3002/")
    fun createApi(): IKinApi {
        val helper = AhalRestApiBuilderHelper()
        helper.addGsonTypeAdapter(OfferType::class.java, OfferTypeParser())
        val api = helper.createRetrofitApi(mainDomain, IKinRestAPI::class.java)
        return KinApi(api)
    }
}
