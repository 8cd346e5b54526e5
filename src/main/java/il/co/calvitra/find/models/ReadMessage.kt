/*
 * Gson payload carrying sender and recipient ids under from_user and to_user.
 */
package il.co.calvitra.find.models

import com.google.gson.annotations.SerializedName

data class ReadMessage(
    @SerializedName("from_user")
    private val fromUserId: String,
    @SerializedName("to_user")
    private val toUser: String
)
