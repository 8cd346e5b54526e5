/*
 * View callbacks for saved or updated messages and for errors loading conversations or messages.
 */
package il.co.calvitra.find.ui.fragments.talk

import il.co.calvitra.find.ui.base.BaseView

interface ITalkFragment : BaseView {

    fun onMessagesSavedOrUpdated(userId: String?)
    fun onGetConversationsError(msg: String?)
    fun onGetMessagesError(msg: String?)
}
