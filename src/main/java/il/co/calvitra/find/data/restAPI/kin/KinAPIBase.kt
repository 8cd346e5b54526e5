/*
 * Rx REST helper base bound to the kin ErrorResponse class.
 */
package il.co.calvitra.find.data.restAPI.kin

import il.co.calvitra.find.data.restAPI.kin.entities.base.ErrorResponse

import studio.evvadex.ahal.data.restAPI.AhalRestApiRxHelper

open class KinAPIBase: AhalRestApiRxHelper<ErrorResponse>(ErrorResponse::class.java) {


}
