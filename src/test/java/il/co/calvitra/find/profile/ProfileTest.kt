/*
 * Exercises the profile tab against the fake backend: it checks the shown name, description and
 * balance, saves a new description, and changes the picture through the gallery and the cropper
 * until the server holds an uploaded file. Logout clears the stored description, so the text shown
 * after the second login must come from the server. The second test points uploads at an
 * unreachable endpoint and saves under an id the server does not know, to reach the error toasts,
 * and checks that neither failure changes the stored description.
 */
package il.co.calvitra.find.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import il.co.calvitra.find.Backend
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.kin.shown
import il.co.calvitra.find.ui.fragments.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app get() = RuntimeEnvironment.getApplication() as FindApplication

    @Test
    fun changesMyDescriptionAndPictureKeptByTheServer() {
        val main = TestApp.logIn().get()
        // Tab 2 is the profile page, the same page the settings' profile row opens.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        val description = main.findViewById<EditText>(R.id.profile_description)
        assertEquals("Noa", main.findViewById<TextView>(R.id.profile_name).text.toString())
        assertEquals(Backend.server.userByFacebookId("100001").get("description").asString, description.text.toString())
        // The balance loads after the screen, so it is polled until it reads 0.
        TestApp.waitFor("my Kin balance") { main.findViewById<TextView>(R.id.profile_kin_balance).text.toString() == "0" }

        description.setText("Sea, coffee and new sketchbooks.")
        main.findViewById<View>(R.id.profile_save_description).performClick()
        TestApp.waitFor("the description saved") { ShadowToast.getTextOfLatestToast() == "Profile updated" }
        assertEquals("Sea, coffee and new sketchbooks.", Backend.server.userByFacebookId("100001").get("description").asString)

        main.findViewById<View>(R.id.profile_change_picture).performClick()
        // The change-picture button starts a gallery pick for a result; answering it with a real
        // PNG makes the fragment start the cropper with CropImage's request code.
        val pick = shadowOf(main).nextStartedActivityForResult
        val picked = File(main.cacheDir, "gallery.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode)
        // The cropper is set up from the intent the fragment sent, and its own result code and
        // intent are handed back, as the system does on return.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        // Clears the description's toast so that the next wait can only match the picture's toast.
        ShadowToast.reset()
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        TestApp.waitFor("the picture saved") { ShadowToast.getTextOfLatestToast() == "Profile updated" }
        val url = Backend.server.userByFacebookId("100001").get("profile_pic_url_android").asString
        // The URL lies under the backend's profile_picture folder, is stored in preferences, and
        // serves a non-empty file.
        assertTrue(url, url.startsWith(Backend.server.url() + "/find-pictures/profile_picture/"))
        assertEquals(url, app.pref.getAndroidProfilePic())
        assertTrue(URL(url).readBytes().isNotEmpty())

        app.pref.logout()
        val again = TestApp.logIn().get()
        again.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        assertEquals("Sea, coffee and new sketchbooks.", again.findViewById<EditText>(R.id.profile_description).text.toString())
        assertEquals(url, app.pref.getAndroidProfilePic())
    }

    @Test
    fun aFailedUploadOrSaveReachesTheErrorPaths() {
        val main = TestApp.logIn().get()
        val profile = main.shown<ProfileFragment>()!!
        val endpoint = System.getProperty("s3.endpoint")
        // An unreachable endpoint makes the upload fail, and the finally block puts the old
        // endpoint back even when the wait throws.
        System.setProperty("s3.endpoint", "http://127.0.0.1:1")
        try {
            val cropped = File(main.cacheDir, "cropped.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            // Calls onActivityResult with a crop result directly, skipping the gallery and the
            // cropper screens.
            profile.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(cropped)))
            TestApp.waitFor("the upload error", 60) { ShadowToast.getTextOfLatestToast() == "failed.." }
        } finally {
            System.setProperty("s3.endpoint", endpoint)
        }

        val stored = Backend.server.userByFacebookId("100001").get("description").asString
        // An id the server does not know makes the save fail, and the server's message is shown as
        // the toast.
        app.pref.saveUserId(999999)
        main.findViewById<EditText>(R.id.profile_description).setText("Nobody's")
        main.findViewById<View>(R.id.profile_save_description).performClick()
        TestApp.waitFor("the save error") { ShadowToast.getTextOfLatestToast() == "Unknown user 999999" }
        assertEquals(stored, Backend.server.userByFacebookId("100001").get("description").asString)
        // Neither the server nor the preferences take the new text after the failure.
        assertEquals(stored, app.pref.getDescription())
    }
}
