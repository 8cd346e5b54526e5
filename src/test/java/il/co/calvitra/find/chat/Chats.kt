package il.co.calvitra.find.chat

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import il.co.calvitra.find.Backend
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.models.ReadMessage
import il.co.calvitra.find.models.ReceiveResponse
import il.co.calvitra.find.models.RegisterSignalR
import microsoft.aspnet.signalr.client.hubs.HubConnection
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.fragments.talk.TalkFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** The other party of a chat: a second hub client registered as a seed user, as SignalRHubConnection registers. */
class HubUser(private val userId: Int) {
    /**
     * The hub is reached on the same mock server the app talks to, so this user and the app share
     * one chat hub.
     */
    private val connection = HubConnection(Backend.server.url() + "/signalr/chathub")
    private val proxy = connection.createHubProxy("chathub")
    /**
     * The hub callbacks write these lists while the test thread reads them, hence copy-on-write
     * lists.
     */
    val received = CopyOnWriteArrayList<Message>()
    val readBy = CopyOnWriteArrayList<Long>()

    init {
        // Handlers are attached before the connection starts, so a push that comes right after
        // registering is already collected.
        proxy.on("receive", SubscriptionHandler1<ReceiveResponse> { received.add(it.message) }, ReceiveResponse::class.java)
        proxy.on("messageReadAck", SubscriptionHandler1<Long> { readBy.add(it) }, Long::class.java)
        // Each blocking step waits at most 10 seconds and then throws, so a silent hub fails the
        // test instead of hanging it.
        connection.start(ServerSentEventsTransport(connection.logger)).get(10, TimeUnit.SECONDS)
        // Register needs the connection id, which only exists once start has completed.
        proxy.invoke("register", RegisterSignalR("$userId", connection.connectionId, "token-$userId")).get(10, TimeUnit.SECONDS)
    }

    fun send(to: Int, body: String) {
        val date = SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z", Locale.getDefault()).format(Date())
        // The id is the user id followed by nanoTime, cut to 18 digits so it always fits a Long.
        // For example, user 7 with nanoTime 123456789012345 gives 7123456789012345.
        proxy.invoke("send", Message("$userId${System.nanoTime()}".take(18).toLong(), body, to, userId, 0, 0, date, isOnline = false))
                .get(10, TimeUnit.SECONDS)
    }

    fun read(other: Int) {
        proxy.invoke("messageRead", ReadMessage("$userId", "$other")).get(10, TimeUnit.SECONDS)
    }

    fun close() = connection.disconnect()
}

/** The first names in the user's conversation list as the server answers `Messages/Conversations`. */
fun conversationNames(userId: Int): List<String> {
    val call = java.net.URL(Backend.server.url() + "/api/Messages/Conversations").openConnection() as java.net.HttpURLConnection
    // Writing a body turns the request into a POST carrying a form field.
    call.doOutput = true
    call.outputStream.use { it.write("user_id=$userId".toByteArray()) }
    val body = com.google.gson.JsonParser.parseString(call.inputStream.reader().readText()).asJsonObject
    // Each entry of the response's "body" array must carry a first_name, or this throws.
    return body.getAsJsonArray("body").map { it.asJsonObject.get("first_name").asString }
}

/** The Talk tab's screen (the Find tab has a search field of the same id). */
fun talkView(main: MainActivity): View = main.supportFragmentManager.fragments.first { it is TalkFragment }.requireView()

/** The Talk tab's row for the user of that first name, if shown. */
fun talkRow(main: MainActivity, name: String): View? {
    val list = talkView(main).findViewById<RecyclerView>(R.id.talk_recycler)
    // a removed row stays a child while its removal animates on the paused clock
    return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { list.getChildAdapterPosition(it) != RecyclerView.NO_POSITION }
            .firstOrNull { it.findViewById<TextView>(R.id.talk_item_name).text.toString() == name }
}

/** The back button on the chat, back to the main screen. */
fun leaveChat(main: ActivityController<MainActivity>, chat: ActivityController<ChatActivity>) {
    // The chat pauses before the main screen comes back and is destroyed after it resumes, in the
    // order Android uses when returning to the screen below.
    chat.get().onBackPressed()
    chat.pause()
    main.restart().start().resume()
    chat.stop().destroy()
}

fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

/** The texts of the chat's message rows, in order. */
fun messageTexts(chat: ChatActivity): List<String> {
    val list = chat.findViewById<RecyclerView>(R.id.chat_recycler)
    // Rows without a message body are skipped rather than failing.
    return (0 until list.childCount).mapNotNull { (list.getChildAt(it).findViewById<View>(R.id.message_item_body) as? TextView)?.text?.toString() }
}

/** A test with other users on the hub; afterwards they, the app and its screens leave, so no push or event reaches a later test. */
abstract class HubTest {
    private val others = ArrayList<HubUser>()
    private val screens = ArrayList<ActivityController<*>>()

    /**
     * Every user made here is closed after the test.
     */
    fun hubUser(userId: Int) = HubUser(userId).also { others.add(it) }

    /**
     * Every screen made here is torn down after the test.
     */
    fun <T : Activity> screen(controller: ActivityController<T>) = controller.also { screens.add(it) }

    fun logIn() = screen(TestApp.logIn())

    /** Opens the Talk tab, waits for the conversation with that user and taps it; the chat covers the main screen. */
    fun openChat(main: ActivityController<MainActivity>, name: String): ActivityController<ChatActivity> {
        // Tab index 1 is the Talk tab.
        main.get().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        TestApp.waitFor("$name's conversation") { talkRow(main.get(), name) != null }
        talkRow(main.get(), name)!!.performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        // The main screen pauses before the chat is built and stops after it, in the order Android
        // uses when one screen covers another.
        main.pause()
        val chat = screen(Robolectric.buildActivity(ChatActivity::class.java, intent).setup())
        main.stop()
        // The messages count as loaded once the progress view stops being visible.
        TestApp.waitFor("the messages") { chat.get().findViewById<View>(R.id.progress).visibility != View.VISIBLE }
        return chat
    }

    @After
    fun closeHub() {
        // Screens close newest first, so the chat goes before the main screen under it. A screen
        // that is already destroyed, for example by leaveChat, does not stop the others.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        others.forEach { it.close() }
        // A failed disconnect does not fail the test.
        runCatching { (RuntimeEnvironment.getApplication() as FindApplication).signalR.disconnect() }
    }
}

/** What the arrows of my latest message with that text show: R.drawable.vv_grey or vv_white. */
fun arrows(chat: ChatActivity, body: String): Int? {
    val list = chat.findViewById<RecyclerView>(R.id.chat_recycler)
    val row = (0 until list.childCount).map { list.getChildAt(it) }
            .last { (it.findViewById<View>(R.id.message_item_body) as? TextView)?.text?.toString() == body }
    val state = row.findViewById<ImageView>(R.id.message_item_arrows).drawable.constantState
    // Each getDrawable call returns a new drawable, so the resource is matched by its shared
    // constant state. The result is null when neither arrow drawable matches.
    return listOf(R.drawable.vv_grey, R.drawable.vv_white).firstOrNull { ContextCompat.getDrawable(chat, it)!!.constantState == state }
}
