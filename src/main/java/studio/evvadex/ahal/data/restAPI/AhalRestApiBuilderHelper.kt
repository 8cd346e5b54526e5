package studio.evvadex.ahal.data.restAPI

import com.google.gson.GsonBuilder

import java.lang.reflect.Type

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services with an OkHttp client, a Gson converter carrying the registered type
 * adapters, and RxJava 2 call adapters. Adapters must be added before createRetrofitApi.
 */
class AhalRestApiBuilderHelper {

    private val gsonBuilder = GsonBuilder()

    fun addGsonTypeAdapter(type: Type, typeAdapter: Any) {
        gsonBuilder.registerTypeAdapter(type, typeAdapter)
    }

    /**
     * Gson is built from the registered adapters on every call, so an adapter added later reaches
     * only services created after it. Each service gets its own OkHttp client. Retrofit rejects a
     * baseUrl that does not end in "/".
     */
    fun <T> createRetrofitApi(baseUrl: String, service: Class<T>): T {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service)
    }
}
