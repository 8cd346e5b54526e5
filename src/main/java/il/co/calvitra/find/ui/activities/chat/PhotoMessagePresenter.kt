/*
 * Uploads a chat photo through AwsHelper and passes the outcome to the view: the public URL on
 * success, or an error message when there is no file or the upload fails. The presenter is its own
 * upload listener, so the helper delivers its results on the UI thread.
 */
package il.co.calvitra.find.ui.activities.chat

import android.app.Activity
import android.content.Context
import il.co.calvitra.find.network.AwsHelper
import il.co.calvitra.find.ui.base.BasePresenter
import il.co.calvitra.find.ui.base.BaseView
import java.io.File

/**
 * Uploads a chat photo and reports its public URL.
 */
class PhotoMessagePresenter(view: ChatView) : BasePresenter<PhotoMessagePresenter.ChatView>(view), AwsHelper.OnUploadCompleteListener {

    /**
     * The view's Context must be an Activity, or this cast throws when the presenter is built; the
     * helper posts its results through that activity.
     */
    private val mHelper = AwsHelper(view.getContext() as Activity, this)

    interface ChatView : BaseView {
        fun getContext(): Context
        fun onUploadComplete(imageUrl: String)
        fun onError(message: String)
    }

    fun uploadMedia(file: File?) {
        if (file == null) {
            mView.onError("No image to upload")
            return
        }
        mHelper.uploadImage(file)
    }

    override fun onUploadComplete(imageUrl: String) {
        mView.onUploadComplete(imageUrl)
    }

    override fun onFailed() {
        mView.onError("failed..")
    }
}
