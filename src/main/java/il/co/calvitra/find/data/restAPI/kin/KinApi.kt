/*
 * Adapts the raw Retrofit interface to IKinApi. Each method unpacks its domain arguments into
 * query values or a body and calls the matching IKinRestAPI endpoint. Most results are then piped
 * through processResponse, which comes from FindAPIBase. getOffers also reduces the offers wrapper
 * to its list.
 */
package il.co.calvitra.find.data.restAPI.kin

import il.co.calvitra.find.data.restAPI.find.FindAPIBase
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.CustomOffer
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.EarnOrSpendRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.JwtRequest
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.OfferResponse
import il.co.calvitra.find.data.restAPI.kin.entities.kinRequest.ValidateResponse

import io.reactivex.Single

open class KinApi(private val kinRestApi:IKinRestAPI) :FindAPIBase(),IKinApi {

    override fun payToUser(offer_id: String, sender_id: String, recipient_id: String): Single<JwtRequest> {
      return  kinRestApi.payToUser(offer_id,sender_id,recipient_id).compose { processResponse(it) }
    }

    override fun registerUser(user_id: String): Single<JwtRequest> {
        return  kinRestApi.registerUser(user_id).compose { processResponse(it) }
    }

    override fun spendKins(earnOrSpendRequest: EarnOrSpendRequest): Single<JwtRequest> {
        // Only offerId is sent; the user id in the request is ignored for spending.
        return kinRestApi.spendKins(earnOrSpendRequest.offerId).compose { processResponse(it) }

    }

    // The earn token response is returned without processResponse.
    override fun earnKins(earnOrSpendRequest: EarnOrSpendRequest): Single<JwtRequest> {
        return kinRestApi.earnKins(earnOrSpendRequest.offerId,earnOrSpendRequest.userId)
    }

    /**
     * processResponse runs on the whole OffersResponse wrapper, and only afterwards does map pull
     * out the offers list.
     */
    override fun getOffers(): Single<List<OfferResponse>> {
        return kinRestApi.getOffers()
                .compose { processResponse(it) }
                .map { it.offers }
    }

    override fun validateJwtToken(jwt: JwtRequest): Single<ValidateResponse> {
        // Only the jwt string is taken from the JwtRequest and sent as the query value.
        return kinRestApi.validateJwtToken(jwt.jwt).compose { processResponse(it) }
    }

    override fun signOffer(offer: CustomOffer): Single<JwtRequest> {
        return kinRestApi.signOffer(offer).compose { processResponse(it) }
    }


}
