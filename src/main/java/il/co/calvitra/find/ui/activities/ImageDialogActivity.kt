/*
 * Shows one image full screen with no action bar, loaded through the shared ImageLoader from the
 * URL in the Constants.IMAGE_URL extra, and closes when the image is tapped.
 */
package il.co.calvitra.find.ui.activities

import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.nostra13.universalimageloader.core.ImageLoader
import il.co.calvitra.find.Constants
import il.co.calvitra.find.R

/**
 * Shows the picture from the "image_url" extra full screen; a tap closes it.
 */
class ImageDialogActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flags are set before setContentView so the window is already full screen when the
        // layout is first drawn.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()
        setContentView(R.layout.activity_image_dialog)

        val image = findViewById<ImageView>(R.id.image_dialog_image)
        ImageLoader.getInstance().displayImage(intent.getStringExtra(Constants.IMAGE_URL), image)
        image.setOnClickListener { finish() }
    }
}
