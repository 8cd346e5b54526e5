/*
 * Builds an IFindApi by creating a Retrofit-based IFindRestApi for a configurable base URL and
 * wrapping it in FindApi.
 */
package il.co.calvitra.find.data.restAPI.find

import studio.evvadex.ahal.data.restAPI.AhalRestApiBuilderHelper

object FindApiFactory {
      /**
       * Read once at object initialization; the find.api.url property overrides the default.
       */
      private val mainDomain = System.getProperty("find.api.url", "https://find-api.example/api/")

    fun createApi(): IFindApi {
        val api = AhalRestApiBuilderHelper().createRetrofitApi(
                mainDomain,
                IFindRestApi::class.java)

        return FindApi(api)
    }
}
