/*
 * Implements IUserManager by passing each call's arguments unchanged to the matching IFindApi
 * method. Each resulting Rx stream then goes through rx.setup via compose. No state is kept beyond
 * the two injected collaborators. Only edit changes the shape of the result, dropping the server's
 * reply.
 */
package il.co.calvitra.find.domain.managers.user

import il.co.calvitra.find.data.restAPI.find.IFindApi
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.EditUserRequest
import il.co.calvitra.find.data.restAPI.find.entities.FcmUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.FindUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.KinUserIdUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.LoginResponse
import il.co.calvitra.find.data.restAPI.find.entities.MutualFriendsRequest
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper
import io.reactivex.Completable
import io.reactivex.Single

/**
 * rx is the single point where all nine returned streams are adjusted, so a change to its setup
 * affects every method here.
 */
class UserManager(private val findApi: IFindApi, private val rx: IAhalRxHelper) : IUserManager {

    override fun login(user: ApiUser): Single<LoginResponse> =
        findApi.loginUser(user).compose { rx.setup(it) }

    /**
     * ignoreElement runs after rx.setup and turns the single-value result into a Completable, so
     * the caller sees only completion or an error.
     */
    override fun edit(user: EditUserRequest): Completable =
        findApi.editUser(user).compose { rx.setup(it) }.ignoreElement()

    override fun findAll(user: FindUsersRequest): Single<List<ApiUser>> =
        findApi.findAllUsers(user).compose { rx.setup(it) }

    override fun find(user_id: Int,
                      latitude: Float?,
                      longitude: Float?,
                      distance: String,
                      offset: Int,
                      limit: Int): Single<List<ApiUser>> = findApi.findUser(user_id, latitude, longitude, distance, offset, limit).compose { rx.setup(it) }

    /**
     * Works like find with the extra like_page_id, and nullable coordinates are forwarded with no
     * check.
     */
    override fun findByLocationAndPageId(user_id: Int,
                                         latitude: Float?,
                                         longitude: Float?,
                                         distance: String,
                                         like_page_id: String,
                                         offset: Int,
                                         limit: Int): Single<List<ApiUser>> = findApi.findUserByLocationAndPageId(user_id, latitude, longitude, distance, like_page_id, offset, limit).compose { rx.setup(it) }

    override fun getMutualFriends(request: MutualFriendsRequest): Single<Int> =
        findApi.getUserMutualFriends(request).compose { rx.setup(it) }

    /**
     * Because the result is Completable, the API call must already return Completable, so no
     * ignoreElement is needed as in edit.
     */
    override fun updateFCM(fcmUpdateRequest: FcmUpdateRequest): Completable =
        findApi.updateUserFCM(fcmUpdateRequest).compose { rx.setup(it) }

    override fun updateKinUserId(kinUserId: KinUserIdUpdateRequest): Completable =
        findApi.updateKinUserId(kinUserId).compose { rx.setup(it) }

    override fun updateLocation(user_id: String,
                                current_location_latitude: Float,
                                current_location_longitude: Float,
                                device_token: String?): Completable  =
        findApi.updateUserLocation(user_id, current_location_latitude, current_location_longitude, device_token).compose { rx.setup(it) }
}
