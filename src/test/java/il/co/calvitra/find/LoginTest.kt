package il.co.calvitra.find

import il.co.calvitra.find.app.FindApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun logsInWithFacebookAndOpensTheMainScreen() {
        // Noa's account, interested in women this time (later tests sign in with her usual profile again)
        val profile = File.createTempFile("profile", ".json").apply {
            writeText(File(TestApp.PROFILE).readText().replace("""["male"]""", """["female"]"""))
        }
        TestApp.logIn(profile.path)
        val app = RuntimeEnvironment.getApplication() as FindApplication
        val noa = Backend.server.userByFacebookId("100001")
        assertEquals(noa.get("user_id").asString, app.pref.getUserId().toString())
        assertEquals("Noa", app.pref.getUserName())
        assertEquals(2, noa.get("intrested_in").asInt)
    }
}
