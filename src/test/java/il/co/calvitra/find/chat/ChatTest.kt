package il.co.calvitra.find.chat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.theartofdev.edmodo.cropper.CropImageActivity
import il.co.calvitra.find.Backend
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.ui.activities.ImageDialogActivity
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val others = ArrayList<HubUser>()

    @After
    fun closeHub() {
        others.forEach { it.close() }
        closeAppHub()
    }

    @Test
    fun exchangesTextLiveWithReadReceipts() {
        val maya = HubUser(3).also { others.add(it) }
        maya.send(1, "Hi Noa, it's Maya")
        val main = TestApp.logIn()
        var chat = openChat(main, "Maya")
        assertEquals("Maya", chat.get().findViewById<TextView>(R.id.toolbar_user_name).text.toString())
        assertTrue(messageTexts(chat.get()).contains("Hi Noa, it's Maya"))
        TestApp.waitFor("Maya told her messages were read") { 1L in maya.readBy }

        val field = chat.get().findViewById<EditText>(R.id.chat_typing_bar_edit_text)
        field.setText("Hi Maya!")
        chat.get().findViewById<View>(R.id.chat_typing_bar_send_button).performClick()
        assertEquals("", field.text.toString())
        TestApp.waitFor("Maya receiving it") { maya.received.any { it.body == "Hi Maya!" && it.from_user == 1 } }
        assertTrue(Backend.server.messages().any { it["body"].asString == "Hi Maya!" && it["to_user"].asInt == 3 })
        assertEquals(listOf("Hi Noa, it's Maya", "Hi Maya!"), messageTexts(chat.get()).takeLast(2))
        assertEquals(R.drawable.vv_grey, arrows(chat.get(), "Hi Maya!"))

        maya.read(1)
        TestApp.waitFor("my message marked read") { arrows(chat.get(), "Hi Maya!") == R.drawable.vv_white }
        maya.send(1, "See you at 8")
        TestApp.waitFor("Maya's reply") { messageTexts(chat.get()).lastOrNull() == "See you at 8" }
        TestApp.waitFor("the reply marked read") { maya.readBy.size >= 2 }
        assertEquals(listOf("Hi Noa, it's Maya", "Hi Maya!", "See you at 8"), messageTexts(chat.get()).takeLast(3))

        leaveChat(main, chat)
        TestApp.waitFor("the Talk list updated") {
            talkRow(main.get(), "Maya")?.findViewById<TextView>(R.id.talk_item_last_message)?.text?.toString() == "See you at 8"
        }
        assertEquals(View.GONE, talkRow(main.get(), "Maya")!!.findViewById<View>(R.id.talk_item_unread).visibility)
        chat = openChat(main, "Maya")
        assertEquals(R.drawable.vv_white, arrows(chat.get(), "Hi Maya!"))
    }

    @Test
    fun sendsAndReceivesPhotoMessages() {
        val itai = HubUser(2).also { others.add(it) }
        itai.send(1, "Send me a photo of the sea")
        val chat = openChat(TestApp.logIn(), "Itai").get()
        chat.findViewById<View>(R.id.chat_typing_bar_send_button).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val picture = File(chat.cacheDir, "sea.png")
        picture.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(chat).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        TestApp.waitFor("Itai receiving the photo") { itai.received.any { it.body!!.startsWith("FindImage1105http") } }
        val url = itai.received.first { it.body!!.startsWith("FindImage1105") }.body!!.substring(13)
        assertTrue(URL(url).readBytes().isNotEmpty())
        assertTrue(Backend.server.messages().any { it["body"].asString == "FindImage1105$url" && it["from_user"].asInt == 1 })
        val mine = pictures(chat).single()
        mine.performClick()
        val shown = shadowOf(chat).nextStartedActivity
        assertEquals(ImageDialogActivity::class.java.name, shown.component!!.className)
        assertTrue(shown.getStringExtra("image_url")!!.startsWith("file:"))

        itai.send(1, "FindImage1105$url")
        TestApp.waitFor("Itai's photo") { pictures(chat).size == 2 }
        pictures(chat).last().performClick()
        assertEquals(url, shadowOf(chat).nextStartedActivity.getStringExtra("image_url"))
    }

    private fun pictures(chat: ChatActivity): List<View> {
        val list = chat.findViewById<RecyclerView>(R.id.chat_recycler)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.message_item_body) as? RoundedImageView }
    }

    /** The drawable the arrows of my message show, as vv_grey or vv_white. */
    private fun arrows(chat: ChatActivity, body: String): Int? {
        val list = chat.findViewById<RecyclerView>(R.id.chat_recycler)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
                .last { (it.findViewById<View>(R.id.message_item_body) as? TextView)?.text?.toString() == body }
        val state = row.findViewById<ImageView>(R.id.message_item_arrows).drawable.constantState
        return listOf(R.drawable.vv_grey, R.drawable.vv_white).firstOrNull { ContextCompat.getDrawable(chat, it)!!.constantState == state }
    }
}
