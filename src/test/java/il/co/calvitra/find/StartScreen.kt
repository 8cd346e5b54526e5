/*
 * Order matters: the server's URL settings must be set before the splash reads them, and posted
 * work must settle before drawing.
 */
package il.co.calvitra.find

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The start command (start.sh): the backend replacement, then the launcher screen drawn to target/start-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @Test
    fun start() {
        // Reading the lazy property starts the server and sets its URL system properties.
        Backend.server
        // the user allows the permissions the splash screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().visible().get()
        // Runs the splash's posted work so the drawn screen is its settled state.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        // No real window sizes the decor view, so it is measured and laid out by hand at the
        // bitmap's 480 by 800 pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        // Real pixels come out only because the class runs in NATIVE graphics mode.
        decor.draw(Canvas(bitmap))
        // Relative to the test's working directory.
        val out = File("target/start-screen.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${out.absolutePath}")
    }
}
