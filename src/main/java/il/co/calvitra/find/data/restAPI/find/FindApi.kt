/*
 * Adapts the raw endpoints of IFindRestApi to the IFindApi contract. Each override forwards its
 * arguments unchanged to the matching findRestApi call. It then passes the resulting stream
 * through processResponse, inherited from FindAPIBase, and most overrides then map the response to
 * its body. The three update calls stop after processResponse, so their callers receive the
 * processed response rather than a body. No state is kept beyond the injected findRestApi, so the
 * calls need no particular order.
 */
package il.co.calvitra.find.data.restAPI.find

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.BlockUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.EditUserRequest
import il.co.calvitra.find.data.restAPI.find.entities.FcmUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.FindUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.KinUserIdUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.MutualFriendsRequest

/**
 * The return type of each override is inferred from its expression chain. Adding or removing a map
 * step therefore changes that type, and the result must still satisfy IFindApi.
 */
class FindApi(private val findRestApi: IFindRestApi) : FindAPIBase(), IFindApi {

    override fun getAllConversations(userId: Int, latitude: Float?, longitude: Float?)=
            findRestApi.getAllConversations(userId, latitude, longitude)
                    .compose { processResponse(it) }
                    .map { it.body }

    override fun autoSearchText(text: String)=
            findRestApi.autoSearchText(text)
                    .compose { processResponse(it) }
                    .map { it.body }

    /**
     * Unlike the query calls, this chain has no body mapping, so its result type is whatever
     * processResponse yields.
     */
    override fun updateUserFCM(fcmUpdateRequest: FcmUpdateRequest) =
            findRestApi.updateUserFCM(fcmUpdateRequest)
                    .compose { processResponse(it) }

    override fun updateKinUserId(kinUserId: KinUserIdUpdateRequest) =
            findRestApi.updateKinUserId(kinUserId)
                    .compose { processResponse(it) }

    /**
     * The snake_case parameters are passed positionally in the same order, and a null device_token
     * is forwarded as is.
     */
    override fun updateUserLocation(user_id: String,
                                    current_location_latitude: Float,
                                    current_location_longitude: Float,
                                    device_token: String?) =
            findRestApi.updateUserLocation(user_id, current_location_latitude,
                    current_location_longitude, device_token)
                    .compose { processResponse(it) }

    override fun getMessages(user1: Int, user2: Int) =
            findRestApi.getMessages(user1, user2)
                    .compose { processResponse(it) }
                    .map { it.body }

    override fun blockUser(request: BlockUsersRequest) =
            findRestApi.blockUser(request)
                    .compose { processResponse(it) }
                    .map { it.body }

    override fun editUser(user: EditUserRequest) =
            findRestApi.editUser(user)
                    .compose { processResponse(it) }
                    .map { it.body }

    override fun findAllUsers(users: FindUsersRequest) =
            findRestApi.findAllUsers(users)
                    .compose { processResponse(it) }
                    .map { it.body }

    override fun loginUser(user: ApiUser) =
            findRestApi.loginUser(user)
                    .compose { processResponse(it) }
                    .map { it.body }

    /**
     * Although named findUser, this delegates to the plural findUsers endpoint and forwards
     * distance, offset and limit unchanged.
     */
    override fun findUser(user_id: Int, latitude: Float?, longitude: Float?, distance: String
                          , offset: Int, limit: Int) =
            findRestApi.findUsers(user_id, latitude, longitude, distance, offset, limit)
                    .compose { processResponse(it) }
                    .map { it.body }

    /**
     * Same as findUser plus like_page_id, which routes the call to the separate
     * findUsersByLocationAndPageId endpoint.
     */
    override fun findUserByLocationAndPageId(user_id: Int, latitude: Float?, longitude: Float?, distance: String, like_page_id: String, offset: Int, limit: Int) =
            findRestApi.findUsersByLocationAndPageId(user_id, latitude, longitude, distance, like_page_id, offset, limit)
                    .compose { processResponse(it) }
                    .map { it.body }

    /**
     * Maps one level deeper than the other calls, emitting only the mutual_friends field of the
     * body.
     */
    override fun getUserMutualFriends(request: MutualFriendsRequest) =
            findRestApi.getMutualFriends(request)
                    .compose { processResponse(it) }
                    .map { it.body.mutual_friends }
}
