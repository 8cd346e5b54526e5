/*
 * Receives the ApiUser chosen from a find result item.
 */
package il.co.calvitra.find.ui.fragments.find

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.ui.base.BaseView

interface IFindItem : BaseView {
    fun onFindSelected(user: ApiUser)
}
