/*
 * Presenter for the talk screen that loads messages and conversation lists and stores them in
 * Realm. Results reach the view through ITalkFragment callbacks, or through sticky EventBus posts
 * for other screens. getMessages and getMessagesOffline record the selected ApiUser in the user
 * field, which saveOrUpdateMessages reads later when the network result arrives.
 * getAllConversations fetches conversation users, replaces the stored set in one transaction and
 * posts the refreshed query.
 */
package il.co.calvitra.find.ui.fragments.talk

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.managers.conversations.IConversationsManager
import il.co.calvitra.find.domain.managers.user.IUserManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.base.BasePresenter
import il.co.calvitra.find.ui.base.BasePresenterComponent
import il.co.calvitra.find.ui.events.SendConversationsToFragment
import il.co.calvitra.find.ui.events.SendMessagesToChatActivity
import il.co.calvitra.find.ui.events.SendUserToFragment
import io.realm.Realm
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

class TalkPresenter(mView: ITalkFragment, activity: AppCompatActivity) : BasePresenter<ITalkFragment>(mView) {

    @Inject
    lateinit var conversationsManager: IConversationsManager
    @Inject
    lateinit var pref: IPreferenceManager
    @Inject
    lateinit var userManager: IUserManager
    /**
     * Shared between the load methods and saveOrUpdateMessages, so it must be set before a network
     * result is saved; a newer getMessages call changes the id reported for an older pending
     * result.
     */
    private var user: ApiUser = ApiUser()
    private val mActivity: MainActivity

    init {
        // Injection has to run before any lateinit field is read; the cast below throws
        // ClassCastException unless the host activity is a MainActivity.
        BasePresenterComponent.create(activity).inject(this)
        mActivity = activity as MainActivity
    }


     fun getMessagesOffline(user: ApiUser) {
        this.user = user
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { realm ->
            realm.where(Message::class.java)
                    .equalTo("to_user", user.user_id!!.toInt()).or().equalTo("from_user", user.user_id!!.toInt())
                    .findAll()
            mView.onMessagesSavedOrUpdated(user.user_id)
        }
        // Each getDefaultInstance call opens a reference that needs its own close, done here after
        // the transaction finishes.
        realm.close()
    }

    @SuppressLint("CheckResult")
     fun getMessages(user: ApiUser) {
        this.user = user
        // Asks for the messages between the id kept in preferences and the given user's id;
        // success is saved to Realm, failure passes error.localizedMessage to the view, and the
        // subscription is not kept.
        conversationsManager.getMessages(pref.getUserId(), user.user_id!!.toInt())
                .subscribe({ messages -> saveOrUpdateMessages(messages) }) { error -> mView.onGetMessagesError(error.localizedMessage) }
    }


    @SuppressLint("CheckResult")
     fun getAllConversations() {
        // Needs user on the application to be set, or this throws before any request is made.
        conversationsManager.getAll(pref.getUserId(), (mActivity.application as FindApplication).user!!.currentLatitude, (mActivity.application as FindApplication).user!!.currentLongitude)
                .subscribe({ users ->
                    if (users.isNotEmpty()) {
                        // An empty response skips this step, so the stored conversations stay as
                        // they were and no event is posted.
                        saveConversationsToDBAndPostEvent(ArrayList(users))
                    }
                }) { error -> mView.onGetConversationsError(error.localizedMessage) }
    }




    private fun saveConversationsToDBAndPostEvent(users: ArrayList<ApiUser>) {
        // In one transaction, every stored ApiUser with last_message_date is deleted, the response
        // is upserted, and the set is queried again. Users missing from the response drop out,
        // while rows without last_message_date are kept.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.where(ApiUser::class.java).isNotNull("last_message_date")
                    .findAll().deleteAllFromRealm()
            realm.copyToRealmOrUpdate(users)
            val conversations = realm.where(ApiUser::class.java).isNotNull("last_message_date")
                    .findAll()
            // Sticky, so a subscriber that registers later still gets the latest post; the live
            // RealmResults are bound to the thread of their Realm instance.
            postConversationsToTalkFragment(conversations)
        }
    }

    private fun saveOrUpdateMessages(messages: List<Message>) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { realm ->
            realm.copyToRealmOrUpdate(messages)
            // The id comes from the user field, not from the messages.
            mView.onMessagesSavedOrUpdated(user.user_id!!)
        }
        realm.close()
    }

     private fun postMessagesToChatActivity(messages: RealmResults<Message>, user: ApiUser) {
        // Sticky, so the chat screen gets the messages and user even if it registers after the
        // post.
        EventBus.getDefault().postSticky(SendMessagesToChatActivity(messages, user))
    }

    private fun postConversationsToTalkFragment(conversations: RealmResults<ApiUser>) {
        EventBus.getDefault().postSticky(SendConversationsToFragment(conversations))
    }


    fun postUserToFindFragment(user: ApiUser) {
        // Also sticky; a later subscriber to SendUserToFragment still gets this user.
        EventBus.getDefault().postSticky(SendUserToFragment(user))

    }



}
