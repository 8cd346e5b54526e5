/*
 * Is the view that FindPresenter reports to. It gets suggestions tagged 0 for interests or 1 for
 * places, coordinates as strings, user lists tagged by SearchType, and message-load outcomes.
 */
package il.co.calvitra.find.ui.fragments.find

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.models.AutoComplete
import il.co.calvitra.find.ui.base.BaseView

interface IFindFragment : BaseView {
    fun showAutoComplete(type: Int, predictions: ArrayList<AutoComplete>)
    fun setLocationLatLng(lat: String, lng: String)
    fun onFindUsers(users: ArrayList<ApiUser>, searchType: FindPresenter.SearchType)
    fun onFindUsersError(msg: String?)
    fun onGetMessages()
    fun onGetMessagesError(msg: String?)
}
