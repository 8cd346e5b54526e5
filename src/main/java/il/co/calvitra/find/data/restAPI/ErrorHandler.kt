package il.co.calvitra.find.data.restAPI

import com.google.gson.Gson
import com.google.gson.JsonParseException

import il.co.calvitra.find.data.restAPI.find.entities.base.ErrorResponse

import retrofit2.HttpException

class ErrorHandler : IErrorHandler {

    private val gson = Gson()

    /**
     * Any throwable that is not an HTTP error, or whose error body is missing or not an error
     * object, is returned unchanged.
     */
    override fun processError(throwable: Throwable): Throwable {
        if (throwable !is HttpException)
            return throwable

        val errorBody = throwable.response().errorBody()
                ?: return throwable

        // Reads the body stream, which can be consumed only once.
        val error = try {
            gson.fromJson(errorBody.charStream(), ErrorResponse::class.java)
        } catch (e: JsonParseException) {
            return throwable
        }
        // Gson returns null for an empty body, and then the HttpException is kept.
        if (error != null)
            return ApiException(error.message, throwable, error)

        return throwable
    }
}
