/*
 * The user's own profile screen. It shows name, description, picture and Kin balance, and it saves
 * a new description. It also runs the picture flow: pick an image, crop it, upload it through
 * ProfilePresenter, then save the URL with userManager.edit. Stored preferences win over the
 * application's user object for the description and the picture. The balance callback is attached
 * while the fragment is resumed and removed on pause.
 */
package il.co.calvitra.find.ui.fragments.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import il.co.calvitra.find.R
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.EditUserRequest
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.managers.user.IUserManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseViewComponent

import java.io.File

import javax.inject.Inject

import kin.devplatform.data.model.Balance

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import studio.evvadex.ahal.ui.AhalFragment

/**
 * My profile: picture, name, description and Kin balance. A new picture is picked, cropped by the
 * host activity (its result 203 is forwarded here), uploaded and saved with user/edit.
 */
class ProfileFragment : AhalFragment(), ProfilePresenter.ProfileView {

    @Inject
    lateinit var pref: IPreferenceManager
    @Inject
    lateinit var userManager: IUserManager

    /**
     * Set only by newInstance and not kept in arguments; a fragment built any other way has no
     * manager, and every kinManager?. call then does nothing.
     */
    private var kinManager: IKinManager? = null
    private lateinit var mPresenter: ProfilePresenter
    private lateinit var profileImage: ImageView
    private lateinit var description: EditText
    private lateinit var kinBalance: TextView

    companion object {
        fun newInstance(kinManager: IKinManager): ProfileFragment {
            val fragment = ProfileFragment()
            // An empty Bundle makes arguments non-null; nothing is stored in it.
            fragment.arguments = Bundle()
            fragment.kinManager = kinManager
            return fragment
        }
    }

    /**
     * The text is posted through runOnUiThread; once the fragment is detached, activity is null
     * and the update is dropped.
     */
    private val balanceCallback = object : IKinManager.KinBalanceCallback {
        override fun onBalanceChanged(balance: Balance) {
            activity?.runOnUiThread { kinBalance.text = balance.amount.toString() }
        }

        override fun onError(error: Throwable) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before the presenter is built, so pref and
        // userManager are ready for every later callback.
        BaseViewComponent.create(this).inject(this)
        super.onCreate(savedInstanceState)
        mPresenter = ProfilePresenter(this, requireActivity())
        // Kin may start after this page is resumed; the balance is watched from then on
        kinManager?.setOnIsKinStarted(object : IKinManager.KinStartCallback {
            override fun onKinStarted() {
                // Attaching only while resumed keeps the pairing with onPause, which removes the
                // callback; if the page is not resumed, onResume attaches it later.
                if (isResumed) kinManager?.setKinCashCallback(balanceCallback)
            }

            override fun onKinFailure() {}
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileImage = view.findViewById(R.id.profile_image)
        description = view.findViewById(R.id.profile_description)
        kinBalance = view.findViewById(R.id.profile_kin_balance)

        view.findViewById<TextView>(R.id.profile_name).text = pref.getUserName()
        // The locally saved description wins; the application's user is used only when nothing is
        // saved, and if both are null the field stays empty.
        description.setText(pref.getDescription() ?: currentUser()?.description)
        showProfilePicture()

        view.findViewById<Button>(R.id.profile_change_picture).setOnClickListener {
            // Opens a chooser that includes the gallery; the picked image comes back through
            // EasyImage in onActivityResult.
            EasyImage.openChooserWithGallery(this@ProfileFragment, "Select Photo:", 0)
        }
        view.findViewById<Button>(R.id.profile_save_description).setOnClickListener {
            saveDescription(description.text.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so the balance callback is held only while the page is in the
        // foreground.
        kinManager?.setKinCashCallback(balanceCallback)
    }

    override fun onPause() {
        kinManager?.removeKinCashCallback()
        super.onPause()
    }

    private fun currentUser() = (activity?.application as? FindApplication)?.user

    private fun showProfilePicture() {
        val user = currentUser()
        // Order of choice: the stored Android picture, then the user's Android URL if non-empty,
        // then the general URL; with nothing stored and an empty Android URL, profile_pic_url is
        // shown.
        val url = pref.getAndroidProfilePic()
                ?: if (!user?.profile_pic_url_android.isNullOrEmpty()) user?.profile_pic_url_android else user?.profile_pic_url
        val options = DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.com_facebook_profile_picture_blank_portrait)
                .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_portrait)
                .build()
        ImageLoader.getInstance().displayImage(url, profileImage, options)
    }

    @SuppressLint("CheckResult")
    private fun saveDescription(text: String) {
        // The preference and the in-memory user change only after the server accepts the edit; a
        // failed request leaves both as they were and goes to handleError.
        userManager.edit(EditUserRequest(pref.getUserId(), null, text))
                .subscribe({
                    pref.saveDescription(text)
                    currentUser()?.description = text
                    onUserUpdated()
                }, { handleError(it) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The host activity forwards the crop result here; this branch consumes it and returns, so
        // EasyImage never sees it.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A null at any step (no data, no URI, no path) skips the upload without a
                // message.
                CropImage.getActivityResult(data)?.uri?.path?.let { mPresenter.uploadProfilePic(File(it)) }
            }
            return
        }
        // Every other result is offered to EasyImage, which handles its own picker requests.
        EasyImage.handleActivityResult(requestCode, resultCode, data, requireActivity(), object : DefaultCallback() {
            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource, type: Int) {
                handleError(e)
            }

            // A picked file is not uploaded directly; it goes through the cropper first.
            override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
                // The crop result comes back through the host activity's onActivityResult
                CropImage.activity(Uri.fromFile(imageFile))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(requireActivity())
            }
        })
    }

    override fun onUserUpdated() {
        Toast.makeText(context, "Profile updated", Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("CheckResult")
    override fun onUploadComplete(imageUrl: String) {
        // Like saveDescription, the stored picture URL and the shown image change only after the
        // edit succeeds; showProfilePicture then finds the new stored URL first.
        userManager.edit(EditUserRequest(pref.getUserId(), imageUrl, null))
                .subscribe({
                    pref.saveAndroidProfilePic(imageUrl)
                    showProfilePicture()
                    onUserUpdated()
                }, { handleError(it) })
    }

    override fun onError(message: String?) {
        // A null message falls back to a generic retry text.
        Toast.makeText(context, message ?: "Failed. Please Try Again.", Toast.LENGTH_LONG).show()
    }

    /**
     * Errors go to the host's BaseActivity handler, which shows them in a toast; with any other
     * host they are ignored.
     */
    override fun handleError(throwable: Throwable?) {
        (activity as? BaseActivity)?.handleError(throwable)
    }
}
