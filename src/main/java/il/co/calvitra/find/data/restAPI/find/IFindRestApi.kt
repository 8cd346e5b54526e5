/*
 * Retrofit service that maps each server call to an HTTP POST on a path relative to the client's
 * base URL, returning RxJava types. Calls marked @FormUrlEncoded send their @Field parameters as
 * form fields; the others serialize a single request object as the body through the configured
 * converter. Calls that return data wrap the payload in BodyResponse, while Completable calls
 * ignore the response body and only report success or failure.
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
import il.co.calvitra.find.data.restAPI.find.entities.MutualFriendsResponse
import il.co.calvitra.find.data.restAPI.find.entities.base.BodyResponse

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface IFindRestApi {

    /**
     * The whole ApiUser is serialized as the request body, and the login result arrives inside
     * BodyResponse.
     */
    @POST(value = "user/login")
    fun loginUser(@Body user: ApiUser): Single<BodyResponse<LoginResponse>>

    /**
     * This call and findUsers post to the same path, one with a serialized FindUsersRequest body
     * and one with form fields, so that endpoint receives two content types.
     */
    @POST(value = "user/find")
    fun findAllUsers(@Body findUsersRequest: FindUsersRequest): Single<
            BodyResponse<List<ApiUser>>>

    @FormUrlEncoded
    @POST(value = "user/find")
    fun findUsers(
        @Field("user_id") user_id: Int,
        @Field("latitude") latitude: Float?,
        @Field("longitude") longitude: Float?,
        @Field("distance") distance: String,
        @Field("offset") offset: Int,
        @Field("limit") limit: Int
    ): Single<
            BodyResponse<List<ApiUser>>>

    @FormUrlEncoded
    @POST(value = "User/find")
    fun findUsersByLocationAndPageId(@Field("user_id") user_id: Int,
                                     @Field("latitude") latitude: Float?,
                                     @Field("longitude") longitude: Float?,
                                     @Field("distance") distance: String,
                                     @Field("like_page_id") like_page_id:String,
                                     @Field("offset") offset: Int,
                                     @Field("limit") limit: Int): Single<
            BodyResponse<List<ApiUser>>>

    @FormUrlEncoded
    @POST(value = "userLikes/find")
    fun autoSearchText(
        @Field("search_text") search_text: String): Single<
            BodyResponse<List<AutoSearchRequest>>>


    /**
     * The two coordinates are always sent, and a null device_token is omitted from the form. With
     * the RxJava2 call adapter, a non-2xx status still surfaces as an error on the Completable.
     */
    @FormUrlEncoded
    @POST(value = "user/Edit")
    fun updateUserLocation(
        @Field("user_id") user_id: String,
        @Field("current_location_latitude") current_location_latitude: Float,
        @Field("current_location_longitude") current_location_longitude: Float,
        @Field("device_token") device_token: String?): Completable


    @FormUrlEncoded
    @POST(value = "Messages/Conversations")
    fun getAllConversations(
        @Field("user_id") user_id: Int,
        @Field("latitude") latitude: Float?,
        @Field("longitude") longitude: Float?
    ): Single<BodyResponse<List<ApiUser>>>


    @FormUrlEncoded
    @POST(value = "Messages/Correspondence")
    fun getMessages(
        @Field("user1") user1: Int,
        @Field("user2") user2: Int
    ): Single<BodyResponse<List<Message>>>


    @POST(value = "user/block")
    fun blockUser(@Body blockUsersRequest: BlockUsersRequest): Single<BodyResponse<BlockUserResponse>>

    /**
     * This call, updateUserFCM and editUser all post to user/edit, each with its own request type
     * as the body. Only editUser reads a reply.
     */
    @POST(value = "user/edit")
    fun updateKinUserId(@Body kinUserId: KinUserIdUpdateRequest): Completable

    @POST(value = "user/edit")
    fun updateUserFCM(@Body fcmUpdateRequest: FcmUpdateRequest): Completable

    /**
     * The wrapped MutualFriendsResponse differs from the bare Int that IFindApi's
     * getUserMutualFriends emits, so code bridging the two must pull the count out.
     */
    @POST(value = "user/GetMutual")
    fun getMutualFriends(@Body request: MutualFriendsRequest): Single<
            BodyResponse<MutualFriendsResponse>>


    /**
     * The edited result comes back wrapped in BodyResponse, like the other data-returning calls.
     */
    @POST(value = "user/edit")
    fun editUser(@Body user: EditUserRequest): Single<BodyResponse<EditUserResponse>>



}
