/*
 * Keeps one SignalR hub connection for real-time chat and turns server hub calls into sticky
 * EventBus events for the chat screen. startSignalR builds the connection and proxy, then waits
 * for the connection on an IO thread. On success it stores the connection id in the companion
 * object. After fetching a Firebase token, it subscribes the hub handlers and then registers the
 * user. The outgoing calls and disconnect only act once startSignalR has initialized the lateinit
 * fields; until then they do nothing.
 */
package il.co.calvitra.find.signalR

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import android.view.WindowManager

import com.afollestad.materialdialogs.MaterialDialog

import il.co.calvitra.find.R
import il.co.calvitra.find.app.AppComponent
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.models.ReadMessage
import il.co.calvitra.find.models.ReceiveResponse
import il.co.calvitra.find.models.RegisterSignalR
import il.co.calvitra.find.ui.events.MessageReadEvent
import il.co.calvitra.find.ui.events.SendMessageOnlineConfirmationToChatActivity
import il.co.calvitra.find.ui.events.SendSingleMessageToChatActivity
import il.co.calvitra.find.utils.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import io.realm.Realm

import javax.inject.Inject

import microsoft.aspnet.signalr.client.Platform
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.HubProxy
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId

import org.greenrobot.eventbus.EventBus

/**
 * Every method for real-time chat between the users
 */
class SignalRHubConnection(val application: Application) {

    /**
     * Used as the log tag for the connected and closed messages.
     */
    private val TAG = this::class.java.simpleName

    /**
     * Written only by the library's connected and closed callbacks; it starts false until the
     * connected callback fires.
     */
    @Volatile
    private var isConnected = false
    private lateinit var mHubProxy: HubProxy
    // Can be used from anywhere in the app to send messages to the server.
    lateinit var mHubConnection: HubConnection

    // Preference manager, injected by the app component.
    @Inject
    lateinit var pref: IPreferenceManager

    init {
        // Injection runs in the constructor, so pref is set before startSignalR's Firebase
        // callback reads the user id.
        AppComponent.create(application).inject(this)
    }

    /**
     * Returns whether the real-time chat connection is currently up.
     */
    fun isConnected(): Boolean {
        // Reflects the last connected or closed callback, unlike isSignalRConnected, which only
        // checks whether a connection id has been stored.
        return isConnected
    }

    /**
     * Starting the signalR connection.
     */
    @SuppressLint("CheckResult")
    fun startSignalR() {
        // Without internet no connection object is created, so mHubConnection and mHubProxy stay
        // uninitialized and sendMessage, setConversationRead and disconnect do nothing.
        if (!Utils.isInternetConnected()) {
            // The dialog is built from the application context, so showAlertDialog may hit the
            // BadTokenException it catches.
            showAlertDialog(application)
        } else {
            // The Android platform component is loaded before the HubConnection is created, so the
            // connection is built with it in place.
            Platform.loadPlatformComponent(AndroidPlatformComponent())
            // The hub URL comes from the signalr.url system property, falling back to the built-in
            // address when it is not set.
            mHubConnection = HubConnection(System.getProperty("signalr.url", "https://signalr.example/signalr/chathub"))

            // Sets the action when the signalR connected.
            mHubConnection.connected {
                Log.e(TAG, "Connected")
                // Set from the library's callback thread; the flag is volatile, so isConnected()
                // on another thread sees it.
                isConnected = true
            }

            // Sets the action when the signalR disconnected.
            mHubConnection.closed {
                Log.e(TAG, "DisConnected")
                isConnected = false
            }

            // Creates this signalR connection hubProxy server
            mHubProxy = mHubConnection.createHubProxy("chathub")

            // The transport reuses the connection's own logger, so transport logs go to the same
            // place as the connection's.
            val logger = mHubConnection.logger
            val transport = ServerSentEventsTransport(logger)
            // start returns a future and does not block, so the wait on it is moved into the
            // Observable below.
            val connection = mHubConnection.start(transport)

            // Starts the connection
            Observable.create<String> { e ->
                try {
                    // get blocks the IO thread until the connection attempt ends and throws if it
                    // failed. The error then only reaches printStackTrace, with no retry.
                    connection.get()
                    e.onNext("")
                } catch (ex: Throwable) {
                    e.onError(ex)
                }
            }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        // Sets the instance connectionID that signalR gives us.
                        val connectionIdBuff = mHubConnection.connectionId
                        // A null connection id stops the chain, so no token is fetched and no hub
                        // handlers are subscribed.
                        if (connectionIdBuff != null) {
                            // Stored in the companion object so any caller can check it through
                            // isSignalRConnected without holding this instance.
                            mConnectionID = connectionIdBuff
                            FirebaseInstanceId.getInstance().instanceId
                                    .addOnCompleteListener(OnCompleteListener { task ->
                                        if (!task.isSuccessful) {
                                            // A failed token fetch leaves the connection open but
                                            // unregistered, with no hub handlers subscribed.
                                            return@OnCompleteListener
                                        }

                                        // Get new Instance ID token
                                        val token = task.result?.token
                                        if (token != null) {
                                            // The user id from preferences is sent as a string
                                            // together with the hub connection id and the Firebase
                                            // token.
                                            val register = RegisterSignalR(pref.getUserId().toString(), mConnectionID, token)
                                            // Handlers are added before register is invoked, so
                                            // any hub calls that follow registration find a
                                            // handler.
                                            signUpForChatMethods()
                                            this.register(register)
                                        }
                                    })
                        }
                    }, { e -> e.printStackTrace() })
        }
    }


    /**
     * Sign up for the chat methods between the app and the server.
     * ON: From server to app
     * SEND: From app to server
     */
    private fun signUpForChatMethods() {

        // RECEIVE FROM SERVER ->
        mHubProxy.on("receive",
                SubscriptionHandler1<ReceiveResponse> { t ->
                    Log.e("mHubProxy RECEIVE", t.toString())
                    // Only the message part of the ReceiveResponse is forwarded to the chat
                    // screen.
                    postSingleMessageToChatActivity(t.message)
                }, ReceiveResponse::class.java)

        mHubProxy.on("registerSuccess",
                SubscriptionHandler1<Any> { t ->
                    Log.e("error", "error")
                }, Any::class.java)

        // The payload is boxed as Long?, so a null id passes through to MessageReadEvent
        // unchanged.
        mHubProxy.on("messageReadAck",
                SubscriptionHandler1<Long> { t ->
                    postMessageReadToChatActivity(t)
                }, Long::class.java)


        mHubProxy.on("send",
                SubscriptionHandler1<ReceiveResponse> { t ->
                    Log.e("SENDSENDSENDSEND SEND", "SEND SEND SEND")
                }, ReceiveResponse::class.java)

        mHubProxy.on("messageOnLine",
                SubscriptionHandler1<Long> {
                    // The !! throws if the server sends a null id, so no confirmation event is
                    // posted for it.
                    Log.e("MESSAGE_ONLINE", it!!.toString())
                    postMessageOnlineConfirmationToChatActivity(it)
                }, Long::class.java)
        mHubProxy.on("messageSaved",
                SubscriptionHandler1<Any> {
                    Log.e("MESSAGE_SAVED", it.toString())
                }, Any::class.java)
    }

    private fun postMessageReadToChatActivity(userId: Long?) {
        // postSticky keeps the latest event of this type, so a chat screen that subscribes later
        // still receives the most recent read acknowledgment.
        EventBus.getDefault().postSticky(MessageReadEvent(userId))
    }

    private fun saveMessageToDB(message: Message) {
        Thread {
            var realm: Realm? = null
            try {
                realm = Realm.getDefaultInstance()
                realm?.executeTransaction { _ -> realm?.copyToRealmOrUpdate(message) }

            } finally {
                realm?.close()
            }
        }.start()
    }

    fun sendMessage(message: Message) {
        // Before startSignalR has created the proxy, the message is dropped silently. The future
        // returned by invoke is not awaited.
        if (::mHubProxy.isInitialized) mHubProxy.invoke("send", message)
    }

    fun setConversationRead(readMessage: ReadMessage) {
        // This follows the same guard as sendMessage; the read receipt goes to the server's
        // messageRead method.
        if (::mHubProxy.isInitialized) mHubProxy.invoke("messageRead", readMessage)
    }

    fun disconnect() {
        // If the connection was never built, for example when there was no internet at start, this
        // does nothing.
        if (::mHubConnection.isInitialized) mHubConnection.disconnect()
    }

    /**
     * Register to the server
     */
    private fun register(registerSignalR: RegisterSignalR) {
        // There is no isInitialized guard here, because it is only reached from startSignalR after
        // the proxy has been created.
        mHubProxy.invoke("register", registerSignalR)
    }

    private fun postMessageOnlineConfirmationToChatActivity(clientId: Long?) {
        // Sticky, like the other posts, so only the newest confirmation is kept for subscribers
        // that register later.
        EventBus.getDefault().postSticky(SendMessageOnlineConfirmationToChatActivity(clientId))
    }

    private fun showAlertDialog(context: Context) {
        try {
            MaterialDialog.Builder(context)
                    .title(R.string.connection_failure)
                    .content(R.string.check_your_connection)
                    .positiveText(android.R.string.ok)
                    .cancelable(false)
                    .show()

        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        }
    }

    private fun postSingleMessageToChatActivity(message: Message) {
        EventBus.getDefault().postSticky(SendSingleMessageToChatActivity(message))
    }

    companion object {
        /**
         * Shared by every instance. It is written only on a successful start and never cleared by
         * the closed callback, so it keeps the last id after a disconnect.
         */
        var mConnectionID: String = ""
        fun isSignalRConnected(): Boolean {
            return mConnectionID != ""
        }
    }

}
