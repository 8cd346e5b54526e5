/*
 * Gson payload of mutable, nullable user, connection and device-token ids under snake_case keys.
 */
package il.co.calvitra.find.models

import com.google.gson.annotations.SerializedName

data class RegisterSignalR(
    @SerializedName("user_id")
    var userId: String?,

    @SerializedName("connection_id")
    var connectionId: String?,

    @SerializedName("device_token")
    var deviceToken: String?


)
