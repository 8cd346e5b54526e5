/*
 * Runs a one-to-one chat screen: it loads a conversation through ChatPresenter, shows it in a
 * bottom-anchored RecyclerView through MessageAdapter, and sends new text or photo messages over
 * the SignalR connection held by FindApplication while also storing them in Realm. Incoming
 * messages, read receipts and send confirmations arrive as sticky EventBus events, which reach
 * this activity only while it is registered between onStart and onStop, and each handler removes
 * its event after use. The send button doubles as a camera button: while the text field is empty
 * it starts an EasyImage pick, then a crop, then an upload through PhotoMessagePresenter, whose
 * onUploadComplete sends the image URL. Kin payments and rewards go through IKinManager, and their
 * progress and results are shown as toasts or dialogs.
 */
package il.co.calvitra.find.ui.activities.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import il.co.calvitra.find.R
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.models.ReadMessage
import il.co.calvitra.find.signalR.SignalRHubConnection
import il.co.calvitra.find.ui.adapters.MessageAdapter
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseDialog
import il.co.calvitra.find.ui.base.BaseViewComponent
import il.co.calvitra.find.ui.base.IBaseView
import il.co.calvitra.find.ui.dialog.InformDialog
import il.co.calvitra.find.ui.dialog.KinTransactionsDialog
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment
import il.co.calvitra.find.ui.dialog.interfaces.IInformDialogCallback
import il.co.calvitra.find.ui.dialog.interfaces.IKinTransactionsDialogCallback
import il.co.calvitra.find.ui.events.MessageReadEvent
import il.co.calvitra.find.ui.events.SendMessageOnlineConfirmationToChatActivity
import il.co.calvitra.find.ui.events.SendSingleMessageToChatActivity
import il.co.calvitra.find.ui.fragments.SentSingleMessageToChatActivity
import il.co.calvitra.find.ui.views.IBlockable
import il.co.calvitra.find.utils.Utils

import io.realm.Realm
import io.realm.RealmResults

import java.io.File
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_chat.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class ChatActivity : BaseActivity(), View.OnClickListener, PhotoMessagePresenter.ChatView, ChatPresenter.ChatView, IBlockable, IKinTransactionsDialogCallback, IInformDialogCallback {
    /**
     * Intent extra keys read in onCreate: USER_ID picks the conversation partner and AMOUNT
     * overrides the default kin amount of 5.
     */
    companion object {

        const val AMOUNT = "amount"
        const val USER_ID = "user_id"
    }

    private lateinit var mAdapter: MessageAdapter
    @Inject
    lateinit var pref: IPreferenceManager
    @Inject
    lateinit var kinManager: IKinManager
    private lateinit var mPresenter: ChatPresenter
    private var otherProfileDialog: OtherProfileDialogFragment? = null
    private lateinit var photoMessagePresenter: PhotoMessagePresenter
    /**
     * True while the text field holds text; it decides both the button icon and whether a click
     * sends text or opens the image chooser.
     */
    private var sendButtonFlag = false
    /**
     * An empty user until onGetMessages replaces it, so event filters that compare against user_id
     * match nothing before the conversation has loaded.
     */
    private var mUser = ApiUser()
    /**
     * The amount of kin used for earning and paying in this conversation.
     */
    private var amount: Int = 5

    // IKinTransactionsDialogCallback implementation
    override val kinTransactionsDialogCallback: IKinTransactionsDialogCallback.Callback = object : IKinTransactionsDialogCallback.Callback {
        @SuppressLint("CheckResult")
        override fun onClick(amount: Int, senderName: String, receiverKinId: String, receiverName: String) {
            // The title is built from the dialog's amount argument, but the payment itself uses
            // this activity's amount field; a toast appears on subscribe and on success, and
            // failures go to onAPIError.
            kinManager.payToUser(getString(R.string.kin_transaction_title, senderName, amount.toString(), receiverName),
                    getString(R.string.kin_transaction_description), this@ChatActivity.amount, receiverKinId)
                    .doOnSubscribe {
                        Toast.makeText(this@ChatActivity, getString(R.string.money_being_transferred), Toast.LENGTH_SHORT).show()
                    }.subscribe({
                        Toast.makeText(this@ChatActivity, getString(R.string.money_transferred), Toast.LENGTH_LONG).show()
                    }, {
                        onAPIError(it)
                    })
        }
    }

    // IInformDialogCallback implementation
    override val informDialogCallback: IInformDialogCallback.Callback = object : IInformDialogCallback.Callback {}

    override fun getContext(): Context {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so pref and kinManager are set before any
        // base-class or view code can use them.
        BaseViewComponent.create(this).inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat)
        photoMessagePresenter = PhotoMessagePresenter(this)
        mPresenter = ChatPresenter(this, this)
        initView()
        EasyImage.configuration(this)
                .setImagesFolderName(getString(R.string.find))
        // Starts the shared SignalR connection only if it is not already connected, so sending and
        // receiving work on this screen.
        if (!SignalRHubConnection.isSignalRConnected()) (application as FindApplication).signalR.startSignalR()
        val userId = intent.getStringExtra(USER_ID)
        amount = intent.getIntExtra(AMOUNT, 5)
        // With no user id, getMessages is never called, so the progress indicator shown by
        // initView stays visible and mUser stays empty.
        userId?.apply {
            mPresenter.getMessages(this)
        }
    }

    /**
     * Leaves the current image unchanged when the resource cannot be resolved to a drawable.
     */
    private fun setDrawable(imgView: AppCompatImageButton, draw: Int) {
        val drawable = AppCompatResources.getDrawable(context, draw)
        if (drawable != null)
            imgView.setImageDrawable(drawable)
    }

    private fun initView() {
        toolbar_back_button.setOnClickListener(this)
        chat_typing_bar_send_button.setOnClickListener(this)
        chat_donate.setOnClickListener(this)

        // The tint is set again after every icon swap because each setDrawable installs a fresh
        // drawable without the earlier tint.
        setDrawable(chat_typing_bar_send_button, R.drawable.ic_camera_alt)
        DrawableCompat.setTint(chat_typing_bar_send_button.drawable, ContextCompat.getColor(context, R.color.colorPrimary))
        chat_typing_bar_edit_text.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

        profile_header_container.setOnClickListener(this)

        chat_typing_bar_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The flag makes the icon swap only on the empty/non-empty transition, not on
                // every keystroke.
                if (s.isNotEmpty() && !sendButtonFlag) {
                    sendButtonFlag = true
                    setDrawable(chat_typing_bar_send_button, R.drawable.ic_send)
                    DrawableCompat.setTint(chat_typing_bar_send_button.drawable, ContextCompat.getColor(context, R.color.colorPrimary))

                } else if (s.isEmpty() && sendButtonFlag) {
                    sendButtonFlag = false
                    setDrawable(chat_typing_bar_send_button, R.drawable.ic_camera_alt)
                    DrawableCompat.setTint(chat_typing_bar_send_button.drawable, ContextCompat.getColor(context, R.color.colorPrimary))
                }

            }
        })

        val mLayoutManager = LinearLayoutManager(this)
        // Stacking from the end keeps the newest messages at the bottom of the screen, as a chat
        // list expects.
        mLayoutManager.stackFromEnd = true
        mAdapter = MessageAdapter(pref)
        chat_recycler.layoutManager = mLayoutManager
        chat_recycler.adapter = mAdapter
        progress.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSingleMessageReceived(event: SendSingleMessageToChatActivity) {
        // Messages from any user other than the open conversation partner are ignored, and their
        // sticky event stays in place.
        if (event.message.from_user.toString() != mUser.user_id) return
        with(event.message) {
            // The message is persisted to Realm before it is shown; copyToRealmOrUpdate replaces
            // any stored message with the same primary key instead of duplicating it.
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(this) }
            realm.close()
            mAdapter.add(mAdapter.data.size, this)
            mAdapter.notifyItemInserted(mAdapter.data.size - 1)
            chat_recycler.scrollToPosition(mAdapter.data.size-1)

            // Removing the sticky event stops it from being delivered again the next time the
            // activity registers in onStart.
            EventBus.getDefault().removeStickyEvent(SendSingleMessageToChatActivity::class.java)

            (application as FindApplication).signalR.setConversationRead(ReadMessage(pref.getUserId().toString(), mUser.user_id!!))
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageRead(event: MessageReadEvent) {
        // A read receipt for another conversation is ignored; a matching one marks every shown
        // message as read.
        if (event.userId.toString() != mUser.user_id) return
        mAdapter.markAllAsRead()
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageOnlineConfirmed(event: SendMessageOnlineConfirmationToChatActivity) {
        // The confirmation carries nothing used here; the handler only clears the sticky event so
        // it is not redelivered.
        EventBus.getDefault().removeStickyEvent(SendMessageOnlineConfirmationToChatActivity::class.java)
    }

    private fun checkIfMessagesWereSent() {
        // Resends the trailing messages that are not online yet, newest first.
        var loop = 0
        // If every message is offline the whole list is resent, and an empty list sends nothing.
        // For example, with online, offline, offline, the last two are resent and the loop stops
        // at the first.
        while (loop <  mAdapter.data.size) {
            val message = mAdapter.data[mAdapter.data.size - 1 - loop]
            if (message.isOnline)
                break
            (application as FindApplication).signalR.sendMessage(message)
            loop++
            Log.e("NOT SENT", "checkIfMessagesWereSent: ${message.client_id}")
        }
    }

    override fun onClick(view: View) {
        when (view) {
            // The profile dialog opens only once mUser has an id, and it gets this activity as its
            // IBlockable listener.
            profile_header_container -> {
                mUser.user_id?.apply {
                    otherProfileDialog = OtherProfileDialogFragment.newInstance(this, amount, false)
                    otherProfileDialog?.setBlockableInterface(this@ChatActivity)
                    otherProfileDialog?.show(supportFragmentManager, "TAG")
                }
            }
            toolbar_back_button -> finish()
            // Passes the amount, sender name and the partner's kin id and name to a
            // KinTransactionsDialog, whose click returns through kinTransactionsDialogCallback.
            chat_donate -> {
                dialogList.add(KinTransactionsDialog.newInstance(Bundle().apply {
                    putInt("amount", amount)
                    putString("senderName", pref.getUserName())
                    putString("receiverKinId", mUser.kin_user_id)
                    putString("receiverName", mUser.first_name)
                }) as BaseDialog<IBaseView>)
                showDialogs()
            }
            chat_typing_bar_send_button -> {
                if (sendButtonFlag) {
                    // Order matters: sendNewMessageToServer reads the text first, and
                    // sendNewMessageLocally reads it again and then clears the field. Reversed,
                    // the server copy would get an empty body.
                    sendNewMessageToServer(chat_typing_bar_edit_text.text.toString())
                    sendNewMessageLocally(chat_typing_bar_edit_text.text.toString())
                } else {
                    // Request code 123 is what EasyImage.handleActivityResult sees in
                    // onActivityResult, where a picked image leads on to cropping.
                    EasyImage.openChooserWithGallery(this, "Select Photo:", 123)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun userEarned() {
        kinManager.earn(getString(R.string.kin_earn_title, amount.toString()),
                getString(R.string.kin_earn_description), amount)
                .doOnSubscribe {
                    // The first dialog is queued as soon as the earn call is subscribed, and a
                    // second one follows when it completes.
                    dialogList.add(InformDialog.newInstance(Bundle().apply {
                        putString("title", getString(R.string.dialog_kin_earn_title))
                        putString("value", getString(R.string.kin_value_earn, amount.toString()))
                        putString("footer", getString(R.string.dialog_kin_earn_footer))
                    }) as BaseDialog<IBaseView>)
                    showDialogs()
                }.subscribe({
                    // Earn completed
                    dialogList.add(InformDialog.newInstance(Bundle().apply {
                        putString("title", getString(R.string.dialog_kin_earned_title))
                        putString("value", getString(R.string.kin_value_earn, amount.toString()))
                        putString("footer", getString(R.string.dialog_kin_earned_footer))
                    }) as BaseDialog<IBaseView>)
                    showDialogs()
                }, {
                    onAPIError(it)
                })
    }

    private fun sendNewMessageLocally(body: String) {
        val calendar = Calendar.getInstance()
        // The date string uses day-month-year with time and zone offset, formatted in the device
        // locale.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z", Locale.getDefault())
        val dateStr = sdf.format(calendar.time)
        // The local id joins the user id and current millis as digits and parses them: user 42 at
        // millis 1234 gives 421234. With no partner id, nothing is added and the text is kept.
        mUser.user_id?.let { toUserId ->
            val message = Message(
                    (pref.getUserId().toString() + System.currentTimeMillis().toString()).toLong(),
                    body,
                    Integer.parseInt(toUserId),
                    pref.getUserId(),
                    0,
                    0,
                    dateStr,
                    isOnline = false)

            // Clearing the text also fires the TextWatcher, which turns the button back into the
            // camera icon.
            chat_typing_bar_edit_text.setText("")
            mAdapter.add(mAdapter.data.size, message)
            mAdapter.notifyItemInserted(mAdapter.data.size - 1)
            chat_recycler.scrollToPosition(mAdapter.data.size-1)
            // A size of 1 after the add means this text or picture is the first message in the
            // conversation.
            if (mAdapter.data.size <= 1) userEarned()
        }
    }

    /**
     * Reached once the presenter has the stored messages; it hides the progress indicator, adopts
     * the returned user, and replaces the adapter's whole content.
     */
    override fun onGetMessages(messagesFromLocalDB: RealmResults<Message>, user: ApiUser?) {
        progress.visibility = View.INVISIBLE
        user?.let {
            mUser = it
        }
        mAdapter.clear()
        mAdapter.update(messagesFromLocalDB)
        mAdapter.notifyDataSetChanged()

        // The Android picture URL is used when present and not blank after trimming; otherwise
        // profile_pic_url is shown.
        mUser.profile_pic_url_android?.let {
            if(mUser.profile_pic_url_android?.trim() != "") ImageLoader.getInstance().displayImage(mUser.profile_pic_url_android, toolbar_profile_pic)
            else ImageLoader.getInstance().displayImage(mUser.profile_pic_url, toolbar_profile_pic)
        }?: ImageLoader.getInstance().displayImage(mUser.profile_pic_url, toolbar_profile_pic)

        toolbar_user_name.text = mUser.first_name
        chat_recycler.scrollToPosition(mAdapter.data.size-1)

        (application as FindApplication).signalR.setConversationRead(ReadMessage(pref.getUserId().toString(), user?.user_id!!))
    }




    /**
     * Builds its own Message with a separate timestamp-based id, sends it over SignalR only when
     * online, and always saves it to Realm; any exception, including a missing or non-numeric
     * partner id, goes to onAPIError.
     */
    private fun sendNewMessageToServer(body: String) {

        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z", Locale.getDefault())
        val dateStr = sdf.format(calendar.time)

        try {
            val message = Message(
                    (pref.getUserId().toString() + System.currentTimeMillis().toString()).toLong(),
                    body,
                    Integer.parseInt(mUser.user_id!!),
                    pref.getUserId(),
                    0,
                    0,
                    dateStr,
                    isOnline = false)
            if (Utils.isInternetConnected()) {
                (application as FindApplication).signalR.sendMessage(message)
            } else {
                // Without a connection the message is not sent, but it is still saved to Realm
                // below as offline.
                onError(getString(R.string.no_internet_content))
            }

            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { realm -> realm.copyToRealmOrUpdate(message) }
            realm.close()
        } catch (e: Exception) {
            onAPIError(e)
        }
    }

    /**
     * Handles two flows: crop results with CropImage's request code, and, for every request code,
     * EasyImage results passed on below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri = result.uri
                    val path: String = resultUri.path

                    val uri = Uri.fromFile(File(path)).toString()
                    ImageLoader.getInstance().loadImage(uri, object : ImageLoadingListener {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            var file: File? = null
                            if (imageUri != null) {
                                try {
                                    // lastIndexOf("") returns the string length, so the name runs
                                    // from the last slash to the end: for ".../img/a.jpg" it is
                                    // "/a.jpg".
                                    val imageName = imageUri.substring(imageUri.lastIndexOf("/"), imageUri.lastIndexOf(""))
                                    file = Utils.saveBitmap(loadedImage, imageName)
                                    file = Utils.decodeFile(file)

                                    photoMessagePresenter.uploadMedia(file)
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                } finally {
                                    // The finally block shows the local file as an image message
                                    // whether or not the save and upload steps succeed.
                                    sendNewMessageLocally("${Message.IMG_PREFIX}file://$file")
                                }
                            } else {
                                return
                            }
                        }

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            // Reports the load failure's cause, or an exception naming the failure
                            // type when there is no cause.
                            onAPIError(failReason!!.cause ?: Exception(failReason.type.toString()))
                        }

                        override fun onLoadingStarted(imageUri: String?, view: View?) {

                        }

                        override fun onLoadingCancelled(imageUri: String?, view: View?) {

                        }
                    })
                }
            }
        }

        // A picked image is not sent directly; it first goes through the crop screen, whose result
        // returns to the CROP_IMAGE_ACTIVITY_REQUEST_CODE branch above.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, object : DefaultCallback() {
            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource, type: Int) {
                onAPIError(e!!.cause ?: e)
            }

            override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
                CropImage.activity(Uri.fromFile(imageFile))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this@ChatActivity)
            }
        })

    }

    override fun onBackPressed() {
        // Posts a sticky event before finishing, so a subscriber that registers later still
        // receives it.
        EventBus.getDefault().postSticky(SentSingleMessageToChatActivity())
        super.onBackPressed()
    }

    override fun onGetMessagesError(message: String) {

    }

    override fun onUserBlocked(user: ApiUser) {
    }

    /**
     * The server copy of a photo message carries the uploaded URL with the image prefix, while the
     * local copy shown earlier points at the file on the device.
     */
    override fun onUploadComplete(imageUrl : String) {
        sendNewMessageToServer(Message.IMG_PREFIX + imageUrl)
    }

    /**
     * The message argument is not shown; every error produces the same fixed toast.
     */
    override fun onError(message: String) {
        Toast.makeText(this, "Failed. Please Try Again.", Toast.LENGTH_LONG).show()

    }

    public override fun onStart() {
        super.onStart()
        // Registering in onStart delivers any sticky events posted while the activity was stopped;
        // registration errors are only logged.
        try { EventBus.getDefault().register(this)} catch (e : Exception) {e.printStackTrace()}

    }

    override fun onStop() {
        try {
            // Unregistering before super.onStop means no events are handled while the activity is
            // stopped; they wait as sticky events until the next onStart.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }
}
