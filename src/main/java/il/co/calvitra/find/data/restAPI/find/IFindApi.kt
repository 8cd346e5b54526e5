/*
 * Declares the app's asynchronous contract for user, search, location and messaging server calls
 * as RxJava types: each Single emits one result or an error, and each Completable only signals
 * completion or failure. Results are plain entities and lists with no response envelope around
 * them, so callers get the data itself.
 */
package il.co.calvitra.find.data.restAPI.find

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.AutoSearchRequest
import il.co.calvitra.find.data.restAPI.find.entities.BlockUserResponse
import il.co.calvitra.find.data.restAPI.find.entities.BlockUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.EditUserRequest
import il.co.calvitra.find.data.restAPI.find.entities.EditUserResponse
import il.co.calvitra.find.data.restAPI.find.entities.FcmUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.FindUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.KinUserIdUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.LoginResponse
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.data.restAPI.find.entities.MutualFriendsRequest

import io.reactivex.Completable
import io.reactivex.Single

interface IFindApi {

    fun loginUser(user: ApiUser): Single<LoginResponse>

    fun findAllUsers(users: FindUsersRequest): Single<
            List<ApiUser>>

    /**
     * Latitude and longitude are nullable while distance is a String; offset and limit page the
     * returned list.
     */
    fun findUser(user_id: Int, latitude: Float?,
                         longitude: Float?, distance: String, offset: Int, limit: Int): Single<
            List<ApiUser>>

    /**
     * Takes every findUser parameter plus a like_page_id string.
     */
    fun findUserByLocationAndPageId(user_id: Int, latitude: Float?,
                                            longitude: Float?, distance: String, like_page_id:String, offset: Int, limit: Int): Single<List<ApiUser>>

    fun autoSearchText(text: String): Single<List<AutoSearchRequest>>

    /**
     * Unlike the search calls, the coordinates here are non-null and user_id is a String. Only
     * device_token may be null, and no data comes back.
     */
    fun updateUserLocation(
        user_id: String, current_location_latitude: Float,
        current_location_longitude: Float, device_token: String?): Completable

    fun getAllConversations(userId: Int, latitude: Float?, longitude: Float?): Single<List<ApiUser>>

    fun getMessages(user1: Int, user2: Int): Single<List<Message>>

    fun blockUser(blockUser: BlockUsersRequest): Single<BlockUserResponse>

    fun updateKinUserId(kinUserId: KinUserIdUpdateRequest): Completable

    fun updateUserFCM(fcmUpdateRequest: FcmUpdateRequest): Completable

    /**
     * Emits a bare Int rather than a response object.
     */
    fun getUserMutualFriends(request: MutualFriendsRequest): Single<Int>

    fun editUser(user: EditUserRequest): Single<EditUserResponse>
}
