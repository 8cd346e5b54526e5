/*
 * Runtime exception carrying the parsed ErrorResponse of a failed API call.
 */
package il.co.calvitra.find.data.restAPI

import il.co.calvitra.find.data.restAPI.find.entities.base.ErrorResponse

class ApiException(message: String?, cause: Throwable?, val details: ErrorResponse) : RuntimeException(message, cause)
