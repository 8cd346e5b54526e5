/*
 * Presents one chat conversation. It looks up the other user in Realm and fetches the conversation
 * from the server. It stores the result in Realm, then hands the view every stored message to or
 * from that user, together with the user. On a server error the stored messages are still shown,
 * and the error is reported too. Dependencies are injected on construction through a component
 * tied to the activity.
 */
package il.co.calvitra.find.ui.activities.chat

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.managers.conversations.IConversationsManager
import il.co.calvitra.find.domain.managers.user.IUserManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.base.BasePresenter
import il.co.calvitra.find.ui.base.BasePresenterComponent
import il.co.calvitra.find.ui.base.BaseView
import io.realm.Realm
import io.realm.RealmResults
import javax.inject.Inject

/**
 * Loads one conversation: the other user and the messages from Realm, refreshed from the server.
 */
class ChatPresenter(mView: ChatView, activity: AppCompatActivity) : BasePresenter<ChatPresenter.ChatView>(mView) {

    @Inject
    lateinit var pref: IPreferenceManager
    @Inject
    lateinit var userManager: IUserManager
    @Inject
    lateinit var conversationsManager: IConversationsManager

    interface ChatView : BaseView {
        fun onGetMessages(messagesFromLocalDB: RealmResults<Message>, user: ApiUser?)
        fun onGetMessagesError(message: String)
    }

    init {
        // Injection runs in init, so the lateinit managers are filled before any getMessages call
        // can use them.
        BasePresenterComponent.create(activity).inject(this)
    }

    @SuppressLint("CheckResult")
    fun getMessages(userId: String) {
        // One Realm instance serves the lookup, the write and the final query; the live
        // RealmResults handed to the view stay tied to it.
        val realm = Realm.getDefaultInstance()
        val user = realm.where(ApiUser::class.java).equalTo("user_id", userId).findFirst()
        // The server call and the message fields take an Int, so a non-numeric userId throws
        // NumberFormatException before any request is made.
        conversationsManager.getMessages(pref.getUserId(), userId.toInt())
                .subscribe({ messages ->
                    realm.executeTransaction { it.copyToRealmOrUpdate(messages) }
                    // The query runs after the write, so the messages just saved are included.
                    showStoredMessages(realm, userId, user)
                }, { error ->
                    // Without the server the stored messages are still shown
                    showStoredMessages(realm, userId, user)
                    mView.onGetMessagesError(error.localizedMessage ?: "")
                })
    }

    private fun showStoredMessages(realm: Realm, userId: String, user: ApiUser?) {
        // The view needs the other user's id to mark the conversation read
        if (user == null) {
            // Without a stored user the view gets an error instead of messages, on both the
            // success path and the error path.
            mView.onGetMessagesError("User not found")
            return
        }
        // Matches messages sent to or received from the other user; for userId "7", that is every
        // row whose TO_USER or FROM_USER is 7.
        val messages = realm.where(Message::class.java)
                .equalTo(Message.TO_USER, userId.toInt()).or().equalTo(Message.FROM_USER, userId.toInt())
                .findAll()
        mView.onGetMessages(messages, user)
    }
}
