/*
 * Shows the user's conversations in a searchable list and lets the user open a chat, block a user
 * or start a Kin donation from a row. onResume asks the presenter for the conversations, and the
 * list comes back as a sticky SendConversationsToFragment event. Events for sent and received
 * messages trigger the same refetch. The latest RealmResults is kept in one field that both search
 * watchers read, so filtering always works on the newest list. Blocking removes the row at once
 * and puts it back if the server request fails.
 */
package il.co.calvitra.find.ui.fragments.talk

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calvitra.find.R
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.BlockUserResponse
import il.co.calvitra.find.data.restAPI.find.entities.BlockUsersRequest
import il.co.calvitra.find.domain.managers.find.IFindManager
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.helpers.SimpleDividerItemDecoration
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.adapters.TalkAdapter
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseDialog
import il.co.calvitra.find.ui.base.BaseFragment
import il.co.calvitra.find.ui.base.BaseViewComponent
import il.co.calvitra.find.ui.base.IBaseView
import il.co.calvitra.find.ui.dialog.KinTransactionsDialog
import il.co.calvitra.find.ui.events.SendConversationsToFragment
import il.co.calvitra.find.ui.events.SendSingleMessageToChatActivity
import il.co.calvitra.find.ui.fragments.SentSingleMessageToChatActivity
import il.co.calvitra.find.ui.views.IBlockUser

import io.reactivex.functions.Consumer
import io.realm.Realm
import io.realm.RealmResults

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TalkFragment : BaseFragment<ITalkFragment, TalkPresenter>(), ITalkFragment, TalkAdapter.OnTalkItemClick,
        IBlockUser {

    private var mPlaceholder: TextView? = null
    private lateinit var mAdapter: TalkAdapter
    private lateinit var rootView: RelativeLayout
    private lateinit var mSearch: EditText
    private var conversations: RealmResults<ApiUser>? = null
    private var userForDonate: ApiUser? = null

    /**
     * Fixed amount put into every donation dialog's bundle under the key "amount".
     */
    private var amount = 5

    @Inject lateinit var findManager: IFindManager
    @Inject lateinit var kinManager: IKinManager
    @Inject lateinit var pref: IPreferenceManager

    companion object {
        /**
         * The fragment needs no arguments, so the bundle is always empty.
         */
        fun newInstance(): TalkFragment {
            val bundle = Bundle()
            val fragment = TalkFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the lateinit managers are set before the rest
        // of creation runs.
        BaseViewComponent.create(this).inject(this)
        super.onCreate(savedInstanceState)
        // onResume and the event handlers call mPresenter, so it has to exist before any of them
        // run.
        mPresenter = TalkPresenter(this, findActivity)
    }

    override fun onStart() {
        super.onStart()
        try {
            // onStart runs again each time the fragment returns to the foreground. The exception
            // EventBus throws for a subscriber that is already registered is swallowed here.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        // Unregistering in onDestroy rather than onStop keeps the fragment subscribed while it is
        // stopped, so events still reach it between onStop and the next onStart.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getPresenter(): TalkPresenter = mPresenter

    override fun initView(layout: View) {
        val recyclerView = layout.findViewById<RecyclerView>(R.id.talk_recycler)
        val mLayoutManager = LinearLayoutManager(activity)
        mSearch = layout.findViewById(R.id.search)
        mAdapter = TalkAdapter(this)
        recyclerView.layoutManager = mLayoutManager
        mPlaceholder = layout.findViewById(R.id.placeholder)
        // A list may already be stored when the view is built, for example after the view is
        // recreated. In that case the adapter is filled and the search hook is attached here;
        // otherwise onConversationsReceived does both when the first list arrives.
        if (conversations != null) {
            mAdapter.update(conversations!!)
            mSearch.addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(string: CharSequence, start: Int, before: Int, count: Int) {
                    if (string.isNotEmpty()) {
                        // Each change filters the full stored list, not the rows on screen. Typing
                        // "a" and then "ab" filters the whole list again for "ab".
                        val filteredModelList = mAdapter.filter(conversations!!, string.toString())
                        mAdapter.animateTo(filteredModelList)
                    } else {
                        // Clearing the search box brings back every conversation.
                        mAdapter.animateTo(conversations)
                    }
                }

                override fun afterTextChanged(editable: Editable) {}

                override fun beforeTextChanged(string: CharSequence, start: Int, count: Int, after: Int) {}
            })
        }
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(findActivity))
        // The root of fragment_talk must be a RelativeLayout, or this cast throws.
        rootView = layout as RelativeLayout
    }

    override fun onResume() {
        super.onResume()
        // Every resume refetches the list, and the result arrives through onConversationsReceived.
        mPresenter.getAllConversations()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onConversationsReceived(event: SendConversationsToFragment) {

        // An empty list leaves the placeholder's visibility as it is.
        if (!event.conversations.isEmpty()) {
            mPlaceholder?.visibility = View.INVISIBLE
        }
        // The search hook reads the conversations field, so one hook is added with the first list
        // (initView adds it to a view made after that).
        val firstList = conversations == null
        conversations = event.conversations
        // Clearing and then updating replaces the adapter's contents instead of adding to them.
        mAdapter.clear()
        mAdapter.update(conversations!!)
        mAdapter.notifyDataSetChanged()
        if (firstList) mSearch.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(string: CharSequence, start: Int, before: Int, count: Int) {
                if (string.isNotEmpty()) {
                    val filteredModelList = mAdapter.filter(conversations!!, string.toString())
                    mAdapter.animateTo(filteredModelList)
                } else {
                    mAdapter.animateTo(conversations)
                }
            }

            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(string: CharSequence, start: Int, count: Int, after: Int) {}
        })
        // Text already typed is applied again, so a refreshed list still shows only the matches
        // the user expects.
        if (mSearch.getText().isNotEmpty()) {
            val filteredModelList = mAdapter.filter(conversations!!, mSearch.getText().toString())
            mAdapter.animateTo(filteredModelList)
        }
        // Removing the sticky event stops the same list from being delivered again when the
        // fragment registers in a later onStart. Newer lists come from new posts.
        EventBus.getDefault().removeStickyEvent(SendConversationsToFragment::class.java)
    }

    override fun onGetMessagesError(msg: String?) {
    }

    override fun onMessagesSavedOrUpdated(userId: String?) {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSingleMessageSent(event: SentSingleMessageToChatActivity) {
        Log.e("aa", "onSingleMessageSent onSingleMessageSent")
        // A sent message changes the conversation list, so the whole list is fetched again.
        mPresenter.getAllConversations()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onSingleMessageReceived(event: SendSingleMessageToChatActivity) {
        // The message is written to the default Realm inside a transaction, updating any stored
        // row with the same primary key. The Realm is closed before the refetch, so the new list
        // includes this message.
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.copyToRealmOrUpdate(event.message)
        }
        realm.close()
        mPresenter.getAllConversations()
    }

    override fun getLayout() = R.layout.fragment_talk

    override fun onGetConversationsError(msg: String?) {}

    override fun onTalkItemClick(user: ApiUser) {
        val goToChatIntent = Intent(activity, ChatActivity::class.java)
        // Only the user's id is passed; ChatActivity reads it under USER_ID.
        goToChatIntent.putExtra(ChatActivity.USER_ID, user.user_id)
        startActivity(goToChatIntent)
    }

    override fun onBlockUserClick(user: ApiUser) {
        showDialog(user)
    }

    private fun showDialog(user: ApiUser) {
        // Only the positive button calls block; Cancel just closes the dialog.
        AlertDialog.Builder(activity!!, R.style.AlertDialogBlock)
                .setPositiveButton("Block", { _, _ -> block(user) })
                .setNegativeButton("Cancel") { _, _ -> }
                .setTitle("Last Chance")
                .setMessage("Are You Sure?")

                .show()
    }

    override fun onDonateClick(user: ApiUser) {
        userForDonate = user
        // Donations open only when the host is MainActivity. The dialog is queued in
        // MainActivity's dialog list and then shown through showDialogs.
        if (activity is MainActivity) {
            val mainActivity = activity as MainActivity
            val bundle = Bundle()
            bundle.putInt("amount", amount)
            bundle.putString("senderName", pref.getUserName())
            bundle.putString("receiverKinId", user.kin_user_id)
            bundle.putString("receiverName", user.first_name)
            mainActivity.getDialogList().add(KinTransactionsDialog.newInstance(bundle) as BaseDialog<IBaseView>)
            mainActivity.showDialogs()
        }
    }

    @SuppressLint("CheckResult")
    override fun block(user: ApiUser) {
        // With no current user in FindApplication, block returns before touching the adapter or
        // sending anything.
        val myUser = (findActivity.getApplication() as FindApplication)
                .user ?: return
        // The user is removed right away and put back if the request fails
        mAdapter.remove(user)

        val userId = myUser.user_id
        // The request carries the current user's id and the blocked user's id as strings, plus the
        // flags false and true.
        val blockRequest = BlockUsersRequest(userId.toString(),
                user.user_id.toString(),
                false,
                true)
        // The result is handled in the two consumers: success needs nothing more, failure restores
        // this request's row, reports the error and shows a toast.
        findManager.blockUser(blockRequest)
                .subscribe(
                        Consumer<BlockUserResponse> { },
                        Consumer<Throwable> { it ->
                            mAdapter.add(user)
                            // Errors are passed to the host activity's handler.
                            handleError(it)
                            Toast.makeText(activity, "Failed To Block", Toast.LENGTH_SHORT).show()
                        })
    }

    /**
     * The host must be a BaseActivity, or the cast throws.
     */
    override fun handleError(error: Throwable?) {
        (activity as BaseActivity).handleError(error)
    }

    override fun onBackPressed(): Boolean {
        // Every back press returns false, so the fragment never consumes it.
        return false
    }
}
