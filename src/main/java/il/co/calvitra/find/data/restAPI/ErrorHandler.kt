package il.co.calvitra.find.data.restAPI

import com.google.gson.Gson

import il.co.calvitra.find.data.restAPI.find.entities.base.ErrorResponse

import retrofit2.HttpException

class ErrorHandler : IErrorHandler {

    private val gson = Gson()

    /**
     * Any throwable that is not an HTTP error, or that has no error body, is returned unchanged.
     */
    override fun processError(throwable: Throwable): Throwable {
        if (throwable !is HttpException)
            return throwable

        val errorBody = throwable.response().errorBody()
                ?: return throwable

        // Reads the body stream, which can be consumed only once.
        val error = gson.fromJson(errorBody.charStream(), ErrorResponse::class.java)
        // Gson returns null for an empty body, and then the HttpException is kept.
        if (error != null)
            return ApiException(error.message, throwable, error)

        return throwable
    }
}
