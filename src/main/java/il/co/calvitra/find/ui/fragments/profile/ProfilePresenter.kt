/*
 * Uploads an image file through AwsHelper, then stores the resulting URL on the application's
 * current user and passes it to the view. The presenter is the helper's listener, so results
 * return through onUploadComplete or onFailed. Both onFailed and an UnsupportedEncodingException
 * thrown at the call reach the view's onError.
 */
package il.co.calvitra.find.ui.fragments.profile

import android.app.Activity
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.network.AwsHelper
import il.co.calvitra.find.ui.base.BasePresenter
import il.co.calvitra.find.ui.base.BaseView
import java.io.File
import java.io.UnsupportedEncodingException

class ProfilePresenter(mView: ProfileView, activity: Activity) : BasePresenter<ProfilePresenter.ProfileView>(mView), AwsHelper.OnUploadCompleteListener {

    private val currentUser : ApiUser? = (activity.application as FindApplication).user
    private val mHelper = AwsHelper(activity, this)

    interface ProfileView: BaseView {
        fun onUserUpdated()
        fun onUploadComplete(imageUrl: String)
        fun onError(message: String?)
    }

    fun uploadProfilePic(imageFile : File) {
        try {
            mHelper.uploadImage(imageFile)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            mView.onError(e.message)
        }
    }

    override fun onUploadComplete(imageUrl: String) {
        // With no current user, this assignment is skipped, yet the view still gets the URL.
        currentUser?.profile_pic_url_android = imageUrl
        mView.onUploadComplete(imageUrl)
    }

    override fun onFailed() {
        mView.onError("failed..")
    }

}
