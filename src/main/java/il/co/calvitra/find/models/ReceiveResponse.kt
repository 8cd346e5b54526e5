/*
 * Gson wrapper mapping the JSON key _message to one Message object.
 */
package il.co.calvitra.find.models

import com.google.gson.annotations.SerializedName
import il.co.calvitra.find.data.restAPI.find.entities.Message

data class ReceiveResponse (
    @SerializedName("_message")
    val message: Message
)
