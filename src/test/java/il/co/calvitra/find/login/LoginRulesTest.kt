/*
 * Tests the rules under the login: how FacebookManager turns a profile JSON into an ApiUser and
 * which defaults fill the gaps, how PreferenceManager behaves when fresh and after logout, and how
 * three error translators treat HTTP error bodies. Each parse builds a new FacebookManager over a
 * freshly built activity's lifecycle and the application's preferences, so the Facebook user id it
 * stores can be read back from app.pref. The first test reads the profile file named by
 * TestApp.PROFILE, and the others feed literal JSON.
 */
package il.co.calvitra.find.login

import androidx.activity.ComponentActivity
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.ApiException
import il.co.calvitra.find.data.restAPI.ErrorHandler
import il.co.calvitra.find.data.restAPI.find.FindAPIBase
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.base.ErrorResponse
import il.co.calvitra.find.domain.managers.facebook.FacebookManager
import il.co.calvitra.find.domain.managers.facebook.IFacebookManager
import il.co.calvitra.find.domain.utils.preference.PreferenceManager
import il.co.calvitra.find.domain.utils.rx.AhalRxHelper
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import studio.evvadex.ahal.data.restAPI.AhalRestApiRxHelper
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import il.co.calvitra.find.network.ErrorHandler as NetworkErrorHandler

/** The rules the login rests on: the Facebook profile, the preferences and the server's errors. */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    /**
     * A getter, evaluated on each access, so it always gives the application Robolectric made for
     * the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as FindApplication

    /**
     * Builds a new manager per call and parses the JSON into a blank ApiUser; the assertions read
     * the result.
     */
    private fun parse(json: String) = FacebookManager(
            AhalRxHelper(Robolectric.buildActivity(ComponentActivity::class.java).get().lifecycle), app.pref)
            .parseFacebookLoginResponse(ApiUser(), JSONObject(json))

    @Test
    fun facebookProfileAndItsDefaults() {
        // The id becomes both sn_id and the stored Facebook user id, and the picture URL is built
        // from that same id.
        val noa = parse(File(TestApp.PROFILE).readText())
        assertEquals("100001", noa.sn_id)
        assertEquals("100001", app.pref.getFacebookUserId())
        assertEquals("https://graph.facebook.com/100001/picture?type=large", noa.profile_pic_url)
        assertEquals(IFacebookManager.FEMALE_GENDER, noa.gender)
        assertEquals(1, noa.intrested_in)
        assertEquals(IFacebookManager.single, noa.relationship_status)
        assertEquals("Studio Yam", noa.current_work)
        assertEquals("Shenkar", noa.college_name)

        // A profile with only an id and a yearless birthday: every other field takes a default,
        // which is male, interest 1, single, and empty work and college.
        val bare = parse("""{"id": "7", "birthday": "05/14"}""")
        assertEquals(IFacebookManager.MALE_GENDER, bare.gender)
        assertEquals(1, bare.intrested_in)
        assertEquals(IFacebookManager.single, bare.relationship_status)
        assertEquals("", bare.current_work)
        assertEquals("", bare.college_name)
        // A birthday without a year still yields an age, and the test expects 18 for it.
        assertEquals(18, bare.age)
    }

    @Test
    fun statusesGendersInterestsAndAge() {
        // Status text is matched without regard to case and maps to ids 2 to 10, while a text
        // outside the list, such as "Open", gives 1; the text is the assertion message, so a
        // failure names the case.
        mapOf("in a relationship" to 2, "Engaged" to 3, "MARRIED" to 4, "In a civil union" to 5,
                "In a domestic partnership" to 6, "It's complicated" to 7, "Separated" to 8, "Divorced" to 9,
                "Widowed" to 10, "Open" to 1).forEach { (text, id) ->
            assertEquals(text, id, parse("""{"relationship_status": "$text"}""").relationship_status)
        }
        // Gender is compared without case, and any value other than female, including a custom
        // one, counts as male.
        assertEquals(IFacebookManager.FEMALE_GENDER, parse("""{"gender": "FEMALE"}""").gender)
        assertEquals(IFacebookManager.MALE_GENDER, parse("""{"gender": "custom"}""").gender)
        // Interest in both genders gives 2, against 1 for the defaults above.
        assertEquals(2, parse("""{"interested_in": ["Female", "Male"]}""").intrested_in)

        // Formats the date 30 years back, shifted by the given number of days, in the
        // month/day/year form the profile's birthday uses.
        fun born(days: Int) = SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Calendar.getInstance()
                .apply { add(Calendar.YEAR, -30); add(Calendar.DAY_OF_YEAR, days) }.time)
        // Age counts whole years: a birthday two days past the 30th anniversary gives 30, and one
        // two days before it gives 29, so subtracting the years alone would fail the second case.
        assertEquals(30, parse("""{"birthday": "${born(-2)}"}""").age)
        assertEquals(29, parse("""{"birthday": "${born(2)}"}""").age)
    }

    @Test
    fun preferenceDefaultsAndLogout() {
        // A fresh PreferenceManager is unregistered, has notifications on, reports isUserInited
        // true and has no description.
        val pref = PreferenceManager(app)
        assertFalse(pref.isUserRegistered())
        assertTrue(pref.showNotification())
        assertTrue(pref.isUserInited())
        assertNull(pref.getDescription())
        // Clearing with no id saved reports false, so the result tells whether there was an id to
        // clear.
        assertFalse(pref.clearUserId())
        pref.saveUserId(7)
        // Saving null after 7 leaves the id in place, so the user is still registered and
        // clearUserId then reports true.
        pref.saveUserId(null)
        assertTrue(pref.isUserRegistered())
        assertTrue(pref.clearUserId())
        assertFalse(pref.isUserRegistered())
        pref.setUserInited()
        // After setUserInited, isUserInited returns false.
        assertFalse(pref.isUserInited())
        pref.saveDescription("")
        // An empty description reads back as null, the same as no description saved.
        assertNull(pref.getDescription())

        pref.saveUserId(7)
        pref.saveKinUserId("kin-7")
        pref.setFacebookSocialId("100007")
        pref.saveDescription("Hi")
        pref.saveAndroidProfilePic("http://127.0.0.1/p.jpg")
        pref.saveJwtToken("jwt")
        pref.saveUserName("Noa")
        pref.saveFCMToken("token")
        pref.setNotification(false)
        pref.incrementUnreadCount()
        pref.logout()
        // Logout resets the identity: the id to -1, the Kin and Facebook ids to empty, and the
        // description and Android picture to null.
        assertEquals(listOf(-1, "", "", null, null), listOf(pref.getUserId(), pref.getKinUserId(),
                pref.getFacebookUserId(), pref.getDescription(), pref.getAndroidProfilePic()))
        // The JWT, user name, FCM token, notification choice and unread count are kept through
        // logout.
        assertEquals(listOf("jwt", "Noa", "token", false, 1), listOf(pref.getJwtToken(), pref.getUserName(),
                pref.loadFCMToken(), pref.showNotification(), pref.getUnreadCount()))
    }

    /**
     * Wraps a status and a JSON body in a retrofit HttpException, as a failed call raises.
     */
    private fun httpError(code: Int, body: String) =
            HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun serverErrorBodies() {
        val handler = ErrorHandler()
        // A JSON body with a code and a message becomes an ApiException that carries the message
        // and the parsed code.
        val error = handler.processError(httpError(400, """{"code": 400, "message": "sn_id is required"}""")) as ApiException
        assertEquals("sn_id is required", error.message)
        assertEquals(400, error.details.code)
        // An empty or non-JSON body leaves the HttpException as it is, and an error that is not
        // HTTP comes back as the very same object.
        assertTrue(handler.processError(httpError(500, "")) is HttpException)
        assertTrue(handler.processError(httpError(502, "<html>Bad gateway</html>")) is HttpException)
        val io = IOException()
        assertSame(io, handler.processError(io))

        val api = object : FindAPIBase() {
            // Calls processResponse from inside a subclass; test() subscribes, and the single
            // error is what the chain turned the failure into.
            fun process(e: Throwable) = processResponse(Single.error<Any>(e)).test().errors().single()
        }
        val apiError = api.process(httpError(404, """{"code": 404, "message": "Unknown user 99"}""")) as AhalRestApiRxHelper.ApiError
        assertEquals("Unknown user 99", apiError.message)
        // The ApiError's details are the parsed ErrorResponse.
        assertEquals(404, (apiError.details as ErrorResponse).code)
        assertTrue(api.process(httpError(502, "<html>Bad gateway</html>")) is HttpException)
        // JSON that is not an object, such as [1], also leaves the HttpException unchanged.
        assertTrue(api.process(httpError(400, "[1]")) is HttpException)

        fun parse(body: String) = NetworkErrorHandler.parse(ResponseBody.create(null, body))
        // A "body" field wins over "Message", and "Message" is used when it stands alone.
        assertEquals("Unknown user 99", parse("""{"body": "Unknown user 99", "Message": "other"}"""))
        assertEquals("Server down", parse("""{"Message": "Server down"}"""))
        // Unreadable text and a null body both give the fixed fallback text.
        assertEquals("Couldn't parse Error", parse("not json"))
        assertEquals("Couldn't parse Error", NetworkErrorHandler.parse(null))
    }
}
