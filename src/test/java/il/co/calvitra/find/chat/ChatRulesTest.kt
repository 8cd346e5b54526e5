/*
 * Tests the chat rules: how the message and conversation adapters bind rows, that the SignalR hub
 * tolerates calls while offline, and an end-to-end chat with two other hub users. The adapter
 * tests share a fixed clock, minutesAgo to make dates relative to it, and row to bind one position
 * without a RecyclerView; HubTest tears down hub users and screens after each test.
 */
package il.co.calvitra.find.chat

import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.models.ReadMessage
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.adapters.MessageAdapter
import il.co.calvitra.find.ui.adapters.TalkAdapter
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment
import il.co.calvitra.find.ui.events.MessageReadEvent
import il.co.calvitra.find.ui.events.SendSingleMessageToChatActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChatRulesTest : HubTest() {
    private val app get() = RuntimeEnvironment.getApplication() as FindApplication
    /**
     * Themed with AppTheme so inflated rows resolve theme attributes; lazy so it is built once the
     * test's application exists.
     */
    private val parent by lazy { FrameLayout(ContextThemeWrapper(app, R.style.AppTheme)) }
    // noon on 5 June 2026 on this machine's clock
    private val now = java.util.GregorianCalendar(2026, 5, 5, 12, 0).timeInMillis.also { SystemClock.setCurrentTimeMillis(it) }

    /**
     * minutesAgo(5) is now minus 300000 ms; the default pattern carries seconds and zone, and the
     * second pattern drops seconds and uses a one-digit day, so the adapter must read both.
     */
    private fun minutesAgo(minutes: Int, pattern: String = "dd-MM-yyyy HH:mm:ss Z") =
            SimpleDateFormat(pattern, Locale.getDefault()).format(Date(now - minutes * 60000L))

    /**
     * Creates a holder for the position's view type and binds it, as a RecyclerView would.
     */
    private fun <VH : RecyclerView.ViewHolder> row(adapter: RecyclerView.Adapter<VH>, position: Int): View =
            adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }.itemView

    @Test
    fun messageRowsBySenderKindAndState() {
        // User 1 is "me": messages with 2 then 1 as third and fourth arguments are mine, those
        // with 1 then 2 are theirs, and the sixth argument 1 or 2 selects the receipt state.
        app.pref.saveUserId(1)
        val adapter = MessageAdapter(app.pref)
        adapter.data.addAll(listOf(Message(1, "sent", 2, 1, 0, 1, minutesAgo(5)),
                Message(2, "read", 2, 1, 0, 2, minutesAgo(5, "d-MM-yyyy HH:mm Z")),
                Message(3, "theirs", 1, 2, 0, 1, minutesAgo(5)),
                Message(4, "FindImage1105http://127.0.0.1/a.jpg", 2, 1, 0, 1, minutesAgo(5)),
                Message(5, "FindImage1105http://127.0.0.1/b.jpg", 1, 2, 0, 1, minutesAgo(5)),
                Message(6, "undated", 2, 1, 0, 1, null)))
        // Mine and read share a view type; only the arrows differ.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(1))
        // Their text, my image and their image, with my text, give four distinct types.
        assertEquals(4, (1..4).map { adapter.getItemViewType(it) }.distinct().size)
        val rows = (0..4).map { row(adapter, it) }
        // Now minus five minutes shows as 11:55, with a narrow no-break space before AM, in both
        // date patterns.
        rows.forEach { assertEquals("11:55\u202fAM", text(it, R.id.message_item_time)) }
        fun arrowsOf(row: View) = row.findViewById<ImageView>(R.id.message_item_arrows)?.drawable?.constantState
        assertEquals(ContextCompat.getDrawable(parent.context, R.drawable.vv_grey)!!.constantState, arrowsOf(rows[0]))
        assertEquals(ContextCompat.getDrawable(parent.context, R.drawable.vv_white)!!.constantState, arrowsOf(rows[1]))
        // Incoming rows have no arrows.
        assertNull(arrowsOf(rows[2]))
        // Bodies starting with the image marker are drawn as ImageView.
        assertTrue(listOf(3, 4).all { rows[it].findViewById<View>(R.id.message_item_body) is ImageView })
        assertTrue(arrowsOf(rows[3]) != null && arrowsOf(rows[4]) == null)
        // A null date still binds the body; this row is kept out of the time check above.
        assertEquals("undated", text(row(adapter, 5), R.id.message_item_body))
    }

    @Test
    fun anOfflineStartLeavesTheHubSafeToCall() {
        // A null active network means no connection; start, a read call and disconnect must each
        // return without throwing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.signalR.startSignalR()
        app.signalR.setConversationRead(ReadMessage("1", "2"))
        app.signalR.disconnect()
        assertFalse(app.signalR.isConnected())
    }

    @Test
    fun talkRowsAndTheNameFilter() {
        // No-op listener: only filtering and binding are checked.
        val adapter = TalkAdapter(object : TalkAdapter.OnTalkItemClick {
            override fun onTalkItemClick(user: ApiUser) {}
            override fun onBlockUserClick(user: ApiUser) {}
            override fun onDonateClick(user: ApiUser) {}
        })
        fun user(name: String?, body: String, date: String, unread: Int) =
                ApiUser().apply { first_name = name; last_message_body = body; last_message_date = date; this.unread = unread }
        val users = listOf(user("Itai", "FindImage1105http://127.0.0.1/a.jpg", minutesAgo(5), 0),
                user("Maya", "Hi", "yesterday", 2), user(null, "Hi", "yesterday", 0))
        // Matching ignores case, so "iT" finds one name; "a" finds both named users, and the null
        // first name is skipped.
        assertEquals(listOf("Itai"), adapter.filter(users, "iT").map { it.first_name })
        assertEquals(listOf("Itai", "Maya"), adapter.filter(users, "a").map { it.first_name })
        adapter.data.addAll(users)
        val itai = row(adapter, 0)
        val maya = row(adapter, 1)
        // The image marker shows as "Photo"; a parsable date shows as its time.
        assertEquals(listOf("Photo", "11:55\u202fAM"), listOf(text(itai, R.id.talk_item_last_message), text(itai, R.id.talk_item_date)))
        // Zero unread hides the badge.
        assertEquals(View.GONE, itai.findViewById<View>(R.id.talk_item_unread).visibility)
        // An unparsable date like "yesterday" is shown as given, and the count 2 shows in the
        // badge.
        assertEquals(listOf("Hi", "yesterday", "2"), listOf(R.id.talk_item_last_message, R.id.talk_item_date, R.id.talk_item_unread).map { text(maya, it) })
    }

    @Test
    fun eachChatTakesOnlyItsOwnPushesAndTheHubFollowsTheScreens() {
        val itai = hubUser(2)
        val maya = hubUser(3)
        // Sent before login so the conversation already exists when openChat looks for it.
        itai.send(1, "Are you there?")
        val main = logIn()
        val chat = openChat(main, "Itai")
        chat.get().findViewById<EditText>(R.id.chat_typing_bar_edit_text).setText("Yes")
        chat.get().findViewById<View>(R.id.chat_typing_bar_send_button).performClick()
        // The typed reply must reach user 2's hub client.
        TestApp.waitFor("Itai receiving it") { itai.received.any { it.body == "Yes" } }
        maya.send(1, "A word for Noa's chat with Maya")
        maya.read(1)
        // With user 2's chat open, user 3's message and read receipt must stay as sticky events
        // for user 3's own chat.
        TestApp.waitFor("Maya's pushes kept for her chat") {
            EventBus.getDefault().getStickyEvent(SendSingleMessageToChatActivity::class.java)?.message?.body == "A word for Noa's chat with Maya"
                    && EventBus.getDefault().getStickyEvent(MessageReadEvent::class.java)?.userId == 3L
        }
        // The other conversation's push must not enter this chat's list.
        assertTrue("A word for Noa's chat with Maya" !in messageTexts(chat.get()))
        // Grey until user 2 sends a read receipt, then white below.
        assertEquals(R.drawable.vv_grey, arrows(chat.get(), "Yes"))
        itai.read(1)
        TestApp.waitFor("Itai's read receipt") { arrows(chat.get(), "Yes") == R.drawable.vv_white }
        // Tapping the header opens the other user's profile dialog.
        chat.get().findViewById<View>(R.id.profile_header_container).performClick()
        TestApp.waitFor("Itai's profile") { chat.get().supportFragmentManager.fragments.any { it is OtherProfileDialogFragment } }

        leaveChat(main, chat)
        // Back on the main screen, the Talk list must show user 3's latest message.
        TestApp.waitFor("Maya's message in the Talk list") {
            talkRow(main.get(), "Maya")?.let { text(it, R.id.talk_item_last_message) } == "A word for Noa's chat with Maya"
        }
        main.get().onBackPressed()
        // Back on the main screen closes the hub connection.
        TestApp.waitFor("the hub closed by back") { !app.signalR.isConnected() }
        main.pause().stop().destroy()
        // Log lines under tag "error" count the hub registrations; one more must appear after the
        // new main screen starts.
        val registrations = ShadowLog.getLogsForTag("error").size
        // Registered through screen so teardown destroys it.
        val again = screen(Robolectric.buildActivity(MainActivity::class.java).setup()).get()
        TestApp.waitFor("the hub open and registered again") { app.signalR.isConnected() && ShadowLog.getLogsForTag("error").size > registrations }
        itai.send(1, "Back again?")
        again.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        // Tab 1 is the Talk tab; a push after reconnecting must update its row.
        TestApp.waitFor("Itai's push in the Talk list") { talkRow(again, "Itai")?.let { text(it, R.id.talk_item_last_message) } == "Back again?" }
    }
}
