/*
 * Opens another user's profile dialog, from the Find grid or shown directly, and checks what it
 * displays and what its buttons start. Users come from the seeded Backend.server and are named by
 * their Facebook ids, which idOf turns into the server's own user ids. Each tap is followed by
 * idle or TestApp.waitFor, so the main looper runs queued work and replies before anything is
 * asserted. Blocking is checked twice: in the grid, and in the server's find response fetched
 * directly over OkHttp.
 */
package il.co.calvitra.find.find

import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import il.co.calvitra.find.Backend
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.find.FindScreen.Companion.idle
import il.co.calvitra.find.ui.activities.ImageDialogActivity
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.dialog.KinTransactionsDialog
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OtherProfileTest {
    private lateinit var screen: FindScreen
    /**
     * The profile and chat work with the server's user_id, not the Facebook id, so expected ids
     * are looked up here, e.g. "100002" gives Itai's user_id.
     */
    private fun idOf(snId: String) = Backend.server.userByFacebookId(snId).get("user_id").asString
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Before
    fun logIn() {
        screen = FindScreen.logIn()
    }

    @Test
    fun profileShowsDetailsMutualFriendsPictureDonateAndTalk() {
        // openProfile taps Itai's cell and fetches the dialog by its "TAG" fragment tag.
        val dialog = screen.openProfile("Itai")
        val view = dialog.requireView()
        assertEquals("Itai - 31", text(view, R.id.first_name))
        assertEquals("Backend developer, Tel Aviv University", text(view, R.id.user_work_place))
        assertEquals("0.3 miles away", text(view, R.id.user_distance_from_me))
        assertEquals("Runner, coder, bad cook.", text(view, R.id.other_user_about))
        // Maya (100003) is the one friend Noa and Itai share.
        TestApp.waitFor("the mutual friends") { text(view, R.id.other_user_mutual_friends) == "1 mutual friends" }

        view.findViewById<View>(R.id.profile_pic).performClick()
        // Robolectric only records started activities, so the picture tap is checked through the
        // recorded intent.
        val picture = shadowOf(screen.main).nextStartedActivity
        assertEquals(Backend.server.url() + "/pictures/seed/itai.jpg", picture.getStringExtra("image_url"))
        // The recorded intent is replayed into a real ImageDialogActivity, because the start alone
        // never runs it.
        val full = Robolectric.buildActivity(ImageDialogActivity::class.java, picture).setup().get()
        // Masking the window flags with FLAG_FULLSCREEN is non-zero only when that flag is set.
        assertTrue(full.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        full.findViewById<View>(R.id.image_dialog_image).performClick()
        assertTrue(full.isFinishing)

        assertEquals("Send 5 Kin", text(view, R.id.dialog_btn_donate))
        view.findViewById<View>(R.id.dialog_btn_donate).performClick()
        idle()
        // single() fails if the donate tap showed no transfer dialog or more than one.
        val transfer = screen.main.supportFragmentManager.fragments.filterIsInstance<KinTransactionsDialog>().single()
        val args = transfer.requireArguments()
        // The transfer carries 5 Kin from Noa to Itai's Kin id; the amount is compared as text so
        // all four values fit in one list.
        assertEquals(listOf("5", "Noa", "kin-100002", "Itai"),
            listOf(args.getInt("amount").toString(), args.getString("senderName"), args.getString("receiverKinId"), args.getString("receiverName")))
        transfer.requireView().findViewById<View>(R.id.dialog_ok).performClick()
        idle()
        // Only the "being transferred" toast is checked here, not whether the payment went
        // through.
        assertTrue(ShadowToast.showedToast(screen.main.getString(R.string.money_being_transferred)))

        view.findViewById<View>(R.id.talk_container).performClick()
        idle()
        val chat = shadowOf(screen.main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat is opened with the server user_id of the Facebook user "100002", and the
        // profile dialog is closed.
        assertEquals(idOf("100002"), chat.getStringExtra("user_id"))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun blockingAsksFirstThenRemovesTheUserFromTheGridAndLaterResults() {
        val dialog = screen.openProfile("Omer")
        dialog.requireView().findViewById<View>(R.id.block_container).performClick()
        idle()
        // The confirmation is the latest dialog Robolectric saw; nothing is blocked until its
        // positive button is pressed.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are You Sure?", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Removal is waited for rather than asserted at once, since the grid changes only after
        // queued work runs.
        TestApp.waitFor("Omer to leave the grid") { "Omer" !in screen.names() }
        assertFalse(dialog.isAdded)

        // Omer stays out after switching to the men tab and after a refresh, which reloads the
        // list.
        screen.click(R.id.tab_men)
        assertFalse("Omer" in screen.names())
        screen.pullToRefresh()
        assertFalse("Omer" in screen.names())
        // Asks the server directly as Noa (100001), so the check does not go through the app's
        // list.
        val found = OkHttpClient().newCall(Request.Builder().url(Backend.server.url() + "/api/user/find")
            .post(FormBody.Builder().add("user_id", idOf("100001")).build()).build()).execute().body()!!.string()
        // The names are matched with their quotes so they count only as whole JSON string values.
        assertTrue(found.contains("\"Itai\"") && !found.contains("\"Omer\""))
    }

    @Test
    fun profileFromChatHidesBlockAndTalkAndWhatIsMissing() {
        // Shown directly rather than from the grid, with the arguments 5 and false that this test
        // names as the chat case.
        val dialog = OtherProfileDialogFragment.newInstance(idOf("100005"), 5, false)
        dialog.show(screen.main.supportFragmentManager, "chat")
        idle()
        val view = dialog.requireView()
        // Block and talk are INVISIBLE, keeping their space, while the about view is GONE and
        // takes none.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.block_container).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.talk_container).visibility)
        assertEquals("Barista, Open University", text(view, R.id.user_work_place))
        assertEquals(View.GONE, view.findViewById<View>(R.id.other_user_about).visibility)
    }
}
