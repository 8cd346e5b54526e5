package il.co.calvitra.find.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Only the application context is kept (see init), so no Activity outlives its screen through this
 * object.
 */
@SuppressLint("StaticFieldLeak")
object Utils {

    /**
     * Length in milliseconds of one expandOrCollapse animation.
     */
    const val EXPAND_COLLAPSE_TIME = 300

    /**
     * Pictures are scaled down by powers of two until one side is below twice this size.
     */
    private const val MAX_IMAGE_SIZE = 1024

    /**
     * Set by init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Must run once at start-up, before isInternetConnected or saveBitmap.
     */
    fun init(context: Context) {
        // applicationContext is taken, so passing an Activity here does not retain it.
        this.context = context.applicationContext
    }

    fun isInternetConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network at all counts as not connected.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True when either location provider (GPS or network) is on.
     */
    fun isGPSon(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Writes the bitmap as a JPEG into the cache folder under name (which starts with "/"). Returns
     * null when there is no bitmap or the file cannot be written.
     */
    fun saveBitmap(bitmap: Bitmap?, name: String): File? {
        if (bitmap == null) return null
        return writeJpeg(bitmap, File(context.cacheDir, name))
    }

    /**
     * Scales the picture in file down (see MAX_IMAGE_SIZE) and writes it back to the same file.
     */
    fun decodeFile(file: File?): File? {
        if (file == null) return null
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, bounds)

        var scale = 1
        // Halving goes on only while both sides stay at or above 2048 per step. For a 4000x3000
        // picture, scale 1 gives 2000 and 1500, both at least 1024, so scale becomes 2. At scale 2
        // the width gives 1000, so the loop stops and the picture decodes at 2000x1500.
        while (bounds.outWidth / scale / 2 >= MAX_IMAGE_SIZE && bounds.outHeight / scale / 2 >= MAX_IMAGE_SIZE)
            scale *= 2
        val options = BitmapFactory.Options()
        options.inSampleSize = scale
        // A file that cannot be decoded is returned unchanged.
        val bitmap = BitmapFactory.decodeFile(file.path, options) ?: return file
        return writeJpeg(bitmap, file)
    }

    private fun writeJpeg(bitmap: Bitmap, file: File): File? {
        return try {
            // Always JPEG at quality 90, even over a file that held another format. The stream is
            // closed whether writing succeeds or fails.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun sendEmail(context: Context, to: String, subject: String, body: String) {
        // ACTION_SENDTO with mailto data offers only mail apps. The address also goes in
        // EXTRA_EMAIL for apps that read that extra instead.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        context.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Uses the system display density. At density 2.0, 16dp gives 32px.
     */
    fun dpToPx(dp: Float): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /**
     * Animates the view's height from 0 to its natural height (expand) or down to 0 and GONE
     * (collapse), over EXPAND_COLLAPSE_TIME.
     */
    fun expandOrCollapse(view: View, expand: Boolean) {
        val targetHeight: Int
        if (expand) {
            // Measuring at the parent's exact width gives wrapping text its real height. Before
            // the parent is laid out, the width is left unbounded.
            val parentWidth = (view.parent as? View)?.width ?: 0
            val widthSpec = if (parentWidth > 0)
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
            else
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            targetHeight = view.measuredHeight
            // Setting height 0 before VISIBLE keeps the view from showing at full size for a
            // frame. The view must already have layout params.
            view.layoutParams.height = 0
            view.visibility = View.VISIBLE
        } else {
            targetHeight = 0
        }

        // Collapse starts from the height shown at this moment.
        val animator = ValueAnimator.ofInt(if (expand) 0 else view.height, targetHeight)
        animator.duration = EXPAND_COLLAPSE_TIME.toLong()
        animator.addUpdateListener {
            view.layoutParams.height = it.animatedValue as Int
            view.requestLayout()
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (expand) {
                    // WRAP_CONTENT after expanding lets later content changes resize the view,
                    // instead of keeping the height measured above.
                    view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    view.visibility = View.GONE
                }
                view.requestLayout()
            }
        })
        animator.start()
    }
}
