/*
 * Bundles a like page's id, sn id, name and status into one immutable value.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class AutoSearchRequest(val like_page_id : String,
                             val like_page_sn_id: String,
                             val like_page_name: String,
                             val status: String)
