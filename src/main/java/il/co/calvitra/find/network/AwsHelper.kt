/*
 * Uploads a local file to the S3 bucket on a new background thread and reports back on the
 * activity's UI thread: with the object's URL on success, or through onFailed on any exception.
 * The S3 client is built lazily on the first upload, from credentials and an endpoint read from
 * system properties, and uses path-style access.
 */
package il.co.calvitra.find.network

import android.app.Activity
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import java.io.File
import java.net.URLEncoder

/**
 * Uploads images to S3 and reports their public URL on the main thread.
 */
class AwsHelper(private val activity: Activity, private val listener: OnUploadCompleteListener) {

    interface OnUploadCompleteListener {
        fun onUploadComplete(imageUrl: String)
        fun onFailed()
    }

    companion object {
        const val BUCKET_NAME = "find-pictures"
        private const val DEFAULT_ENDPOINT = "https://s3.amazonaws.com"
    }

    /**
     * With by lazy the client is built once, on the first upload thread, and later uploads reuse
     * it.
     */
    private val s3Client: AmazonS3Client by lazy {
        // No real keys ship with the app; they come from system properties
        val credentials = BasicAWSCredentials(System.getProperty("s3.access.key", "PLACEHOLDER_ACCESS_KEY"),
                System.getProperty("s3.secret.key", "PLACEHOLDER_SECRET_KEY"))
        AmazonS3Client(credentials, Region.getRegion(Regions.US_EAST_1)).apply {
            setEndpoint(System.getProperty("s3.endpoint", DEFAULT_ENDPOINT))
            // Path-style access puts the bucket in the URL path rather than in the host name, so
            // getUrl yields endpoint/bucket/key.
            setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        }
    }

    fun uploadImage(imageFile: File) {
        // The millisecond prefix keeps repeated uploads of the same file name apart; for example,
        // "photo 1.jpg" uploaded at time 123 becomes folder/123_photo+1.jpg, since URLEncoder
        // turns the space into '+'.
        val key = ApiConstants.PROFILE_PICTURE_FOLDER_NAME + "/" +
                URLEncoder.encode(System.currentTimeMillis().toString() + "_" + imageFile.name, "UTF-8")
        // Each call starts its own thread, so several uploads can run at once and finish in any
        // order.
        Thread {
            try {
                s3Client.putObject(BUCKET_NAME, key, imageFile)
                val url = s3Client.getUrl(BUCKET_NAME, key).toString()
                activity.runOnUiThread { listener.onUploadComplete(url) }
            } catch (e: Exception) {
                e.printStackTrace()
                activity.runOnUiThread { listener.onFailed() }
            }
        }.start()
    }
}
