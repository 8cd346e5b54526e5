package il.co.calvitra.find.chat

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.dialog.KinTransactionsDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TalkTest {
    private val others = ArrayList<HubUser>()

    @After
    fun closeHub() {
        others.forEach { it.close() }
        closeAppHub()
    }

    @Test
    fun showsFiltersOpensBlocksAndDonatesToConversations() {
        val itai = HubUser(2).also { others.add(it) }
        val omer = HubUser(6).also { others.add(it) }
        itai.send(1, "Coffee tomorrow?")
        omer.send(1, "Hello from Haifa")
        val main = TestApp.logIn().get()
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.view.performClick()
        TestApp.waitFor("Itai's and Omer's rows") { talkRow(main, "Itai") != null && talkRow(main, "Omer") != null }

        val itaiRow = talkRow(main, "Itai")!!
        assertEquals("Coffee tomorrow?", itaiRow.findViewById<TextView>(R.id.talk_item_last_message).text.toString())
        assertEquals("1", itaiRow.findViewById<TextView>(R.id.talk_item_unread).text.toString())
        assertEquals(View.VISIBLE, itaiRow.findViewById<View>(R.id.talk_item_unread).visibility)

        talkView(main).findViewById<EditText>(R.id.search).setText("ita")
        TestApp.waitFor("the filter") { talkRow(main, "Omer") == null && talkRow(main, "Itai") != null }
        talkView(main).findViewById<EditText>(R.id.search).setText("")
        TestApp.waitFor("the whole list") { talkRow(main, "Omer") != null }

        talkRow(main, "Itai")!!.performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("2", chat.getStringExtra(ChatActivity.USER_ID))

        talkRow(main, "Itai")!!.findViewById<View>(R.id.talk_item_donate).performClick()
        TestApp.waitFor("the transfer dialog") { main.supportFragmentManager.fragments.any { it is KinTransactionsDialog } }

        talkRow(main, "Omer")!!.findViewById<View>(R.id.talk_item_block).performClick()
        val sure = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are You Sure?", sure.findViewById<TextView>(android.R.id.message)!!.text.toString())
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.waitFor("Omer's row gone") { talkRow(main, "Omer") == null }
        assertTrue("Omer" !in conversationNames(1) && "Itai" in conversationNames(1))
    }
}
