/*
 * Receives the user picked to talk to through onTalkSelected.
 */
package il.co.calvitra.find.ui.fragments.find

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.ui.base.BaseView

interface IFindDialog : BaseView {
    fun onTalkSelected(user: ApiUser)
}
