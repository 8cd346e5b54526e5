/*
 * Gson request body that sends two user ids under the keys user_1 and user_2.
 */
package il.co.calvitra.find.data.restAPI.find.entities

import com.google.gson.annotations.SerializedName

data class MutualFriendsRequest(
    @SerializedName("user_1")
    private val userOne: String,
    @SerializedName("user_2")
    private val userTwo: String
)
