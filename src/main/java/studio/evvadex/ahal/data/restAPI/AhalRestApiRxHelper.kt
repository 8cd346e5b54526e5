package studio.evvadex.ahal.data.restAPI

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.HttpException

/**
 * Base for REST API wrappers: an HTTP error reply is turned into an [ApiError] whose details are
 * the error body parsed as [errorClass]. Threading is left to the caller.
 */
open class AhalRestApiRxHelper<E>(private val errorClass: Class<E>) {

    private val gson = Gson()

    /**
     * Only the error path is changed; values pass through as they are.
     */
    protected fun <T> processResponse(upstream: Single<T>): Single<T> =
            upstream.onErrorResumeNext { throwable: Throwable -> Single.error<T>(processError(throwable)) }

    protected fun processResponse(upstream: Completable): Completable =
            upstream.onErrorResumeNext { throwable -> Completable.error(processError(throwable)) }

    /**
     * Anything that is not an HTTP error, or whose body is empty or not an error object, is passed
     * on unchanged.
     */
    private fun processError(throwable: Throwable): Throwable {
        if (throwable !is HttpException)
            return throwable

        // An error body can be read only once, so nothing later in the chain can read it again.
        val body = throwable.response()?.errorBody()?.string()
                ?: return throwable

        return try {
            val json = JsonParser.parseString(body)
            // An empty body parses to JSON null, which gives null here and keeps the original
            // error. A body that does not fit errorClass throws a JsonParseException subclass,
            // caught below.
            val error = gson.fromJson(json, errorClass) ?: return throwable
            // The server's "message" wins. Without one, the HttpException message is used, such as
            // "HTTP 404 Not Found".
            ApiError(messageOf(json) ?: throwable.message(), throwable, error)
        } catch (e: JsonParseException) {
            throwable
        }
    }

    private fun messageOf(json: JsonElement): String? {
        val message = (json as? JsonObject)?.get("message")
        // An object, array or JSON null under "message" is ignored.
        return if (message != null && message.isJsonPrimitive) message.asString else null
    }

    /**
     * A server error reply: the server's message, the HTTP error as cause and the parsed body.
     */
    class ApiError(message: String?, cause: Throwable, val details: Any) : RuntimeException(message, cause)
}
