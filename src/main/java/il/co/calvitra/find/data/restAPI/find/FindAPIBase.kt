/*
 * Base for Find API classes that passes ErrorResponse's class to the Rx REST helper.
 */
package il.co.calvitra.find.data.restAPI.find

import il.co.calvitra.find.data.restAPI.find.entities.base.ErrorResponse

import studio.evvadex.ahal.data.restAPI.AhalRestApiRxHelper

open class FindAPIBase : AhalRestApiRxHelper<ErrorResponse>(ErrorResponse::class.java)
