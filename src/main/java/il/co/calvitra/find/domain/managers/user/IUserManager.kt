/*
 * Declares the server operations for users: login, profile edit, user searches, a mutual-friend
 * count, and updates to the push token, Kin user id and location. Queries return RxJava Single
 * values. Updates return Completable, so callers learn only whether a write succeeded or failed.
 */
package il.co.calvitra.find.domain.managers.user

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.EditUserRequest
import il.co.calvitra.find.data.restAPI.find.entities.FcmUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.FindUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.KinUserIdUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.LoginResponse
import il.co.calvitra.find.data.restAPI.find.entities.MutualFriendsRequest
import io.reactivex.Completable
import io.reactivex.Single

interface IUserManager {
    fun login(user: ApiUser): Single<LoginResponse>
    fun edit(user: EditUserRequest): Completable
    fun findAll(user: FindUsersRequest): Single<List<ApiUser>>
    /**
     * Latitude and longitude are nullable, while distance is typed as a String rather than a
     * number.
     */
    fun find(user_id: Int, latitude: Float?, longitude: Float?, distance: String, offset: Int, limit: Int): Single<List<ApiUser>>
    fun findByLocationAndPageId(user_id: Int, latitude: Float?, longitude: Float?, distance: String, like_page_id: String, offset: Int, limit: Int):  Single<List<ApiUser>>
    fun getMutualFriends(request: MutualFriendsRequest): Single<Int>
    fun updateFCM(fcmUpdateRequest: FcmUpdateRequest): Completable
    fun updateKinUserId(kinUserId: KinUserIdUpdateRequest): Completable

    /**
     * Both coordinates are required here, unlike in the searches, but device_token may be null.
     */
    fun updateLocation(user_id: String, current_location_latitude: Float, current_location_longitude: Float, device_token: String?): Completable
}
