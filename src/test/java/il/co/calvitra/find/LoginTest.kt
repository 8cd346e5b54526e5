package il.co.calvitra.find

import il.co.calvitra.find.app.FindApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun logsInWithFacebookAndOpensTheMainScreen() {
        TestApp.logIn()
        val app = RuntimeEnvironment.getApplication() as FindApplication
        assertEquals(Backend.server.userByFacebookId("100001").get("user_id").asString, app.pref.getUserId().toString())
        assertEquals("Noa", app.pref.getUserName())
    }
}
