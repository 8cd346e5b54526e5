package il.co.calvitra.find.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.theartofdev.edmodo.cropper.CropImageActivity
import il.co.calvitra.find.Backend
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.ui.activities.ImageDialogActivity
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.dialog.InformDialog
import il.co.calvitra.find.ui.dialog.KinTransactionsDialog
import il.co.calvitra.find.ui.fragments.talk.TalkFragment
import java.io.File
import java.net.URL
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChatTest : HubTest() {
    @Test
    fun showsFiltersOpensBlocksAndDonatesToConversations() {
        val itai = hubUser(2)
        // A user created just now (see newUser), so blocking him leaves the seed users untouched.
        val gil = hubUser(newUser("100099", "Gil"))
        // Both messages are sent before login, so both rows exist when the list loads.
        itai.send(1, "Coffee tomorrow?")
        gil.send(1, "Hello from Haifa")
        val main = logIn().get()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        TestApp.waitFor("Itai's and Gil's rows") { talkRow(main, "Itai") != null && talkRow(main, "Gil") != null }

        // Gil is new, so his one message is all that is unread (other tests also write to Noa as Itai)
        val gilRow = talkRow(main, "Gil")!!
        assertEquals("Hello from Haifa", text(gilRow, R.id.talk_item_last_message))
        assertEquals("1", text(gilRow, R.id.talk_item_unread))
        assertEquals(View.VISIBLE, gilRow.findViewById<View>(R.id.talk_item_unread).visibility)

        talkView(main).findViewById<EditText>(R.id.search).setText("ita")
        // Filtering leaves only the rows whose names match.
        TestApp.waitFor("the filter") { talkRow(main, "Gil") == null && talkRow(main, "Itai") != null }
        talkView(main).findViewById<EditText>(R.id.search).setText("")
        // Gil's row comes back above the first row shown: the user scrolls up to it
        talkView(main).findViewById<RecyclerView>(R.id.talk_recycler).scrollToPosition(0)
        TestApp.waitFor("the whole list") { talkRow(main, "Gil") != null }

        talkRow(main, "Itai")!!.performClick()
        // Tapping a row opens the chat with the other user's id as a string extra.
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("2", chat.getStringExtra(ChatActivity.USER_ID))

        talkRow(main, "Itai")!!.findViewById<View>(R.id.talk_item_donate).performClick()
        // The donate button opens the transfer dialog.
        TestApp.waitFor("the transfer dialog") { main.supportFragmentManager.fragments.any { it is KinTransactionsDialog } }

        talkRow(main, "Gil")!!.findViewById<View>(R.id.talk_item_block).performClick()
        // Blocking asks for confirmation first.
        val sure = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are You Sure?", sure.findViewById<TextView>(android.R.id.message)!!.text.toString())
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.waitFor("Gil's row gone") { talkRow(main, "Gil") == null }
        // the row goes at once; the request reaches the server on a background thread
        TestApp.waitFor("Gil blocked on the server") { "Gil" !in conversationNames(1) }
        // Blocking removes only that conversation on the server.
        assertTrue("Itai" in conversationNames(1))
    }

    @Test
    fun exchangesTextLiveWithReadReceipts() {
        val maya = hubUser(3)
        maya.send(1, "Hi Noa, it's Maya")
        val main = logIn()
        var chat = openChat(main, "Maya")
        // The toolbar shows the other user's name.
        assertEquals("Maya", text(chat.get().window.decorView, R.id.toolbar_user_name))
        assertTrue(messageTexts(chat.get()).contains("Hi Noa, it's Maya"))
        // Opening the chat tells the sender that her messages were read.
        TestApp.waitFor("Maya told her messages were read") { 1L in maya.readBy }

        val field = chat.get().findViewById<EditText>(R.id.chat_typing_bar_edit_text)
        field.setText("Hi Maya!")
        chat.get().findViewById<View>(R.id.chat_typing_bar_send_button).performClick()
        // Sending clears the field at once.
        assertEquals("", field.text.toString())
        TestApp.waitFor("Maya receiving it") { maya.received.any { it.body == "Hi Maya!" && it.from_user == 1 } }
        // The message is stored on the server, addressed to user 3.
        assertTrue(Backend.server.messages().any { it["body"].asString == "Hi Maya!" && it["to_user"].asInt == 3 })
        assertEquals(listOf("Hi Noa, it's Maya", "Hi Maya!"), messageTexts(chat.get()).takeLast(2))
        assertEquals(R.drawable.vv_grey, arrows(chat.get(), "Hi Maya!"))

        maya.read(1)
        TestApp.waitFor("my message marked read") { arrows(chat.get(), "Hi Maya!") == R.drawable.vv_white }
        maya.send(1, "See you at 8")
        TestApp.waitFor("Maya's reply") { messageTexts(chat.get()).lastOrNull() == "See you at 8" }
        // A message arriving while the chat is open is marked read too, so by now there are at
        // least two read notices.
        TestApp.waitFor("the reply marked read") { maya.readBy.size >= 2 }
        assertEquals(listOf("Hi Noa, it's Maya", "Hi Maya!", "See you at 8"), messageTexts(chat.get()).takeLast(3))

        leaveChat(main, chat)
        TestApp.waitFor("the Talk list updated") {
            talkRow(main.get(), "Maya")?.let { text(it, R.id.talk_item_last_message) } == "See you at 8"
        }
        // Messages read in the chat leave no unread badge in the list.
        assertEquals(View.GONE, talkRow(main.get(), "Maya")!!.findViewById<View>(R.id.talk_item_unread).visibility)
        chat = openChat(main, "Maya")
        // Read state survives closing and reopening the chat.
        assertEquals(R.drawable.vv_white, arrows(chat.get(), "Hi Maya!"))
    }

    @Test
    fun sendsAndReceivesPhotoMessages() {
        val itai = hubUser(2)
        itai.send(1, "Send me a photo of the sea")
        val chat = openChat(logIn(), "Itai").get()
        // With an empty field, send opens a picture picker through a chooser.
        chat.findViewById<View>(R.id.chat_typing_bar_send_button).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val picture = File(chat.cacheDir, "sea.png")
        // A small PNG in the cache dir is returned as the picked picture.
        picture.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(chat).nextStartedActivityForResult
        // The crop screen runs for real, and its result is fed back as the chat's activity result.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        TestApp.waitFor("Itai receiving the photo") { itai.received.any { it.body!!.startsWith("FindImage1105http") } }
        // The text after Message.IMG_PREFIX is the uploaded picture's URL, which must be
        // downloadable.
        val url = itai.received.first { it.body!!.startsWith("FindImage1105") }.body!!.substring(Message.IMG_PREFIX.length)
        assertTrue(URL(url).readBytes().isNotEmpty())
        assertTrue(Backend.server.messages().any { it["body"].asString == "FindImage1105$url" && it["from_user"].asInt == 1 })
        val mine = pictures(chat).single()
        mine.performClick()
        val shown = shadowOf(chat).nextStartedActivity
        assertEquals(ImageDialogActivity::class.java.name, shown.component!!.className)
        // Your own picture opens from the local file, not from the uploaded copy.
        assertTrue(shown.getStringExtra("image_url")!!.startsWith("file:"))

        itai.send(1, "FindImage1105$url")
        TestApp.waitFor("Itai's photo") { pictures(chat).size == 2 }
        pictures(chat).last().performClick()
        // A received picture opens with the URL taken from the message.
        assertEquals(url, shadowOf(chat).nextStartedActivity.getStringExtra("image_url"))
    }

    @Test
    fun keepsOneTalkListAndEarnsOnlyForTheFirstMessageSent() {
        val main = logIn()
        // Recreating the main screen must not add a second TalkFragment.
        main.recreate()
        assertEquals(1, main.get().supportFragmentManager.fragments.count { it is TalkFragment })

        // Yoni has no conversation with Noa yet; taps on the camera send nothing
        val intent = Intent(main.get(), ChatActivity::class.java).putExtra(ChatActivity.USER_ID, "4")
        val chat = screen(Robolectric.buildActivity(ChatActivity::class.java, intent).setup()).get()
        // Waits for the chat to finish loading.
        TestApp.waitFor("the empty chat") { chat.findViewById<View>(R.id.progress).visibility != View.VISIBLE }
        val button = chat.findViewById<View>(R.id.chat_typing_bar_send_button)
        // Taps with an empty field must not show the earning dialog.
        repeat(2) { button.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(chat.supportFragmentManager.fragments.none { it is InformDialog })
        chat.findViewById<EditText>(R.id.chat_typing_bar_edit_text).setText("Hi Yoni")
        button.performClick()
        // The first text sent in a new conversation shows InformDialog.
        TestApp.waitFor("the earning dialog") { chat.supportFragmentManager.fragments.any { it is InformDialog } }
    }

    private fun pictures(chat: ChatActivity): List<View> {
        val list = chat.findViewById<RecyclerView>(R.id.chat_recycler)
        // Only rows laid out as children are seen, and only those whose body is a RoundedImageView
        // count as pictures.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.message_item_body) as? RoundedImageView }
    }

    /** A user who signed up just now, so blocking him leaves the seed users to the other tests. */
    private fun newUser(snId: String, name: String): Int {
        // Signs up through the stub's login endpoint; body.user_id in the reply is the new user's
        // id.
        val login = Request.Builder().url(Backend.server.url() + "/api/user/login").post(RequestBody.create(
                MediaType.parse("application/json"), """{"sn_id":"$snId","first_name":"$name","currentLatitude":32.09,"currentLongitude":34.78}""")).build()
        return JSONObject(OkHttpClient().newCall(login).execute().body()!!.string()).getJSONObject("body").getInt("user_id")
    }
}
