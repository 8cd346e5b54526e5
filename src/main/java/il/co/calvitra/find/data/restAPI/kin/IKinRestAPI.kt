/*
 * Retrofit endpoint declarations for the Kin backend. Every call except signOffer is a GET whose
 * arguments travel as query-string parameters. signOffer POSTs the CustomOffer as a
 * Gson-serialised body. Each path begins with a slash, so Retrofit resolves it against the host
 * root of the base URL.
 */
package il.co.calvitra.find.data.restAPI.kin

import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.CustomOffer
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OffersResponse
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.JwtRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferResponse
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.ValidateResponse

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface IKinRestAPI {

    /**
     * Earning takes both offer_id and user_id, unlike spendKins below, which sends only offer_id.
     */
    @GET("/earn/token")
    fun earnKins(@Query("offer_id") offer_id:String,@Query("user_id")user_id:String):Single<JwtRequest>

    /**
     * Offers arrive wrapped in OffersResponse; KinApi unwraps them to a plain list.
     */
    @GET("/offers")
    fun getOffers():Single<OffersResponse<List<OfferResponse>>>

    @GET("/paytouser/token")
    fun payToUser(@Query("offer_id")offer_id:String,@Query("sender_id")sender_id:String,@Query("recipient_id")recipient_id:String):Single<JwtRequest>

    @GET("/register/token")
    fun registerUser(@Query("user_id")user_id:String):Single<JwtRequest>

    @POST("/sign")
    fun signOffer(@Body offer:CustomOffer):Single<JwtRequest>

    @GET("/spend/token")
    fun spendKins(@Query("offer_id")offer_id:String):Single<JwtRequest>

        /**
         * The JWT travels as a raw query parameter, so the token text appears in the request URL.
         */
        @GET("/validate")
        fun validateJwtToken(@Query("jwt")jwt:String):Single<ValidateResponse>
}
