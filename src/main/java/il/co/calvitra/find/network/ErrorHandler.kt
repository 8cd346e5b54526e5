/*
 * Turns an HTTP error body into a message by parsing it as JSON and reading "body". On failure it
 * falls back to "Message" from an already parsed object, or else to a fixed text; a null body also
 * yields that text.
 */
package il.co.calvitra.find.network

import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

object ErrorHandler {
    private const val BODY = "body"
    private const val MSG = "Message"
    private const val PARSE_ERROR = "Couldn't parse Error"

    fun parse(error: ResponseBody?) : String {
        var jsonError = ""
        var jsonObject: JSONObject? = null
        error?.let { errorBody ->
            try {
                // string() consumes the body, which can be read only once; an IOException here
                // leaves jsonObject null.
                jsonError = errorBody.string()
                jsonObject = JSONObject(jsonError)
                return jsonObject!!.getString(BODY)
            } catch (e: IOException) {
                e.printStackTrace()
                return jsonObject?.let {
                    try {
                        return it.getString(MSG)
                    } catch (msgException: Exception) {
                        msgException.printStackTrace()
                        return PARSE_ERROR
                    }
                } ?: PARSE_ERROR
            } catch (e: JSONException) {
                // {"Message":"Not found"} parses but lacks "body", so this returns "Not found";
                // plain text "oops" fails in the constructor, so it returns PARSE_ERROR.
                e.printStackTrace()
                return jsonObject?.let {
                    try {
                        return it.getString(MSG)
                    } catch (msgException: Exception) {
                        msgException.printStackTrace()
                        return PARSE_ERROR
                    }
                } ?: PARSE_ERROR
            }
        }
        return PARSE_ERROR
    }
}
