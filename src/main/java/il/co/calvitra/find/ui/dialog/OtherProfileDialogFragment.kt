/*
 * Shows a popup profile card for another user, found by id in the default Realm, and lets the
 * viewer open the picture, start a transfer of a set amount, start a talk, or block the user.
 * newInstance packs the user id, amount and blockable flag into the fragment arguments.
 * onCreateView injects the managers and inflates the layout, and onViewCreated reads the
 * arguments, fills the views and asks for the mutual friends count. Every click goes through one
 * onClick, and blocking passes through a confirmation dialog before findManager.blockUser, whose
 * success is reported to the IBlockable given to setBlockableInterface.
 */
package il.co.calvitra.find.ui.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import il.co.calvitra.find.Constants
import il.co.calvitra.find.R
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.BlockUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.MutualFriendsRequest
import il.co.calvitra.find.domain.managers.find.IFindManager
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.managers.user.IUserManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.activities.ImageDialogActivity
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseDialog
import il.co.calvitra.find.ui.base.BaseViewComponent
import il.co.calvitra.find.ui.base.IBaseView
import il.co.calvitra.find.ui.fragments.find.IFindDialog
import il.co.calvitra.find.ui.views.IBlockUser
import il.co.calvitra.find.ui.views.IBlockable

import io.realm.Realm

import javax.inject.Inject

/**
 * Implements IBlockUser so that the confirmation dialog can call block, and acts as the click
 * listener for all five tappable views.
 */
class OtherProfileDialogFragment : DialogFragment(), IBlockUser, View.OnClickListener {


    /**
     * Set only when the target fragment implements IFindDialog; while null, taps on the talk area
     * do nothing.
     */
    private var callback: IFindDialog? = null

    private var mUser: ApiUser? = null

    /**
     * Holds the user whose block request is in flight, so the success handler can report that user
     * and then clear it.
     */
    private var tempBlocked: ApiUser? = null

    private var mUserId: String? = null

    /**
     * Picture URL chosen in onViewCreated, used both by the image loader and as the extra for the
     * full-screen image screen.
     */
    private var mCurrentImage: String? = null

    @Inject
    lateinit var findManager: IFindManager

    @Inject
    lateinit var userManager: IUserManager

    @Inject
    lateinit var kinManager: IKinManager

    @Inject
    lateinit var pref: IPreferenceManager

    private var isBlockable: Boolean = false

    /**
     * Notified only after a successful block. It is kept in memory only, not in the arguments.
     */
    private var blockableView: IBlockable? = null

    /**
     * Read with Bundle.getInt, which gives 0 when the key is absent, so it is non-null whenever
     * arguments exist.
     */
    private var amount: Int? = null

    companion object {
        private const val IS_BLOCKABLE = "is_blockable"
        private const val USER_ID = "user_id"
        private const val AMOUNT = "amount"

        /**
         * Values go into the arguments Bundle rather than fields, so the framework hands them back
         * when it recreates the fragment.
         */
        fun newInstance(userId: String, amount: Int, isBlockable: Boolean): OtherProfileDialogFragment {
            return OtherProfileDialogFragment().apply {


                arguments = bundleOf(IS_BLOCKABLE to isBlockable, USER_ID to userId, AMOUNT to amount)

            }
        }
    }

    fun setBlockableInterface(iBlockable: IBlockable) {
        blockableView = iBlockable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection must run before onViewCreated touches the lateinit managers and pref.
        BaseViewComponent.create(this).inject(this)


        val view = inflater.inflate(R.layout.dialog_other_profile, container, false)
        // Drops the title bar; requestFeature only works before the dialog's content is attached,
        // which is why it runs here.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(true)

        return view
    }


    @SuppressLint("CheckResult", "SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing flag falls back to false, which hides the block and talk areas further down.
        isBlockable = arguments?.getBoolean(IS_BLOCKABLE) ?: false
        mUserId = arguments?.getString(USER_ID)
        amount = arguments?.getInt(AMOUNT)

        view.findViewById<AppCompatButton>(R.id.dialog_btn_donate).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.profile_pic).setOnClickListener(this)

        view.findViewById<AppCompatImageView>(R.id.close_dialog).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.block_container).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.talk_container).setOnClickListener(this)

        // Takes the first stored ApiUser whose user_id equals the argument. If none matches, mUser
        // is null and the texts below end up null.
        mUser = Realm.getDefaultInstance().where(ApiUser::class.java).equalTo("user_id", mUserId).findFirst()
        // With a first name X and age 30 the header reads "X - 30"; without an age it shows the
        // name alone.
        if (mUser?.age != null) {
            view.findViewById<TextView>(R.id.first_name).text =
                mUser?.first_name + " - " + mUser?.age.toString()
        } else {
            view.findViewById<TextView>(R.id.first_name).text = mUser?.first_name
        }
        view.findViewById<TextView>(R.id.user_work_place).text = mUser?.dataString()
        // A null mUser makes this test false, so the view stays visible and only an empty string
        // hides it.
        if (mUser?.dataString()?.length?.equals(0) == true) {


            view.findViewById<TextView>(R.id.user_work_place).visibility = View.GONE
        }
        dialog?.window?.attributes?.gravity = Gravity.FILL_HORIZONTAL
        if (targetFragment != null && targetFragment is IFindDialog) {
            callback = targetFragment as IFindDialog
        }
        // Prefers the Android-specific URL when it is non-empty; for example, an Android URL ""
        // and a profile_pic_url "u" gives "u".
        mCurrentImage = if (mUser?.profile_pic_url_android != null) {
            if ((mUser?.profile_pic_url_android?.length ?: 0) > 0) {
                mUser?.profile_pic_url_android

            } else {
                mUser?.profile_pic_url
            }
        } else
            mUser?.profile_pic_url

        // The same blank portrait shows while loading, on failure and for a null or empty URL, and
        // loaded images are cached on disk.
        val options = DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.com_facebook_profile_picture_blank_portrait)
            .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_portrait)
            .showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_portrait)
            .build()
        ImageLoader.getInstance().displayImage(
            mCurrentImage,
            view.findViewById<ImageView>(R.id.profile_pic),
            options
        )
        // A formatted distance of "3.2" shows as "3.2 miles away"; a null distance hides the line.
        if (mUser?.distance_formatted != null) {

            view.findViewById<TextView>(R.id.user_distance_from_me).text =
                mUser?.distance_formatted + " miles away"
        } else {
            view.findViewById<TextView>(R.id.user_distance_from_me).visibility = View.GONE

        }
        // Hides the about text when the description is null or empty.
        if (mUser?.description != null) {
            if (mUser?.description?.length ?: 0 > 0) {
                view.findViewById<TextView>(R.id.other_user_about).text = mUser?.description
            } else {
                view.findViewById<TextView>(R.id.other_user_about).visibility = View.GONE
            }
        } else {
            view.findViewById<TextView>(R.id.other_user_about).visibility = View.GONE

        }

        // INVISIBLE hides the block and talk areas but keeps their space, so the layout does not
        // shift.
        if (!isBlockable) {
            view.findViewById<LinearLayout>(R.id.block_container).visibility = View.INVISIBLE
            view.findViewById<LinearLayout>(R.id.talk_container).visibility = View.INVISIBLE

        }


        // Sends the shown user's id, falling back to the argument id, together with the logged-in
        // user's id held by FindApplication.
        if (mUserId != null || mUser?.user_id != null) {
            userManager.getMutualFriends(
                MutualFriendsRequest(
                    (mUser?.user_id ?: mUserId).toString(),
                    ((activity?.application) as FindApplication).user?.user_id.toString()
                )
            )
                .subscribe({
                    // getString needs an attached fragment, so a reply that comes after dismissal
                    // is dropped.
                    if (this.isAdded) {
                        view.findViewById<TextView>(R.id.other_user_mutual_friends).text =
                            "$it " + getString(R.string.mutual_friends_placeholder_clear)
                        // A count of 0 still sets the text ("0 ...") and also shows a toast.
                        if (it == 0) {
                            Toast.makeText(activity, "No mutual friends", Toast.LENGTH_SHORT).show()
                        }
                    }

                }, { t ->
                    (activity as BaseActivity).handleError(t)
                    // The error goes to the host BaseActivity first, and then the same toast as
                    // for a zero count is shown.
                    Toast.makeText(activity, "No mutual friends", Toast.LENGTH_SHORT).show()

                })
            // The amount, for example 5, is formatted into the kin_transfer string as "5", whether
            // or not the mutual friends request was sent.
            view.findViewById<AppCompatButton>(R.id.dialog_btn_donate).text =
                getString(R.string.kin_transfer, amount.toString())
        } else {
            view.findViewById<AppCompatButton>(R.id.dialog_btn_donate).text =
                getString(R.string.kin_transfer, amount.toString())
        }

    }

    /**
     * Asks for confirmation before blocking. Nothing is shown for a null user, and Cancel only
     * closes the alert.
     */
    private fun showDialog(user: ApiUser?) {
        try {
            if (user != null) {
                val dialogBuilder =
                    AlertDialog.Builder(requireActivity(), R.style.AlertDialogBlock)
                dialogBuilder
                    .setPositiveButton("Block") { dialog, _ ->
                        block(user)
                    }.setNegativeButton("Cancel") { dialog, _ ->

                    }
                    .setTitle("Last Chance")
                    .setMessage("Are You Sure?")
                    .show()
            }
        } catch (e: Exception) {

        }

    }

    @SuppressLint("CheckResult")
    override fun block(user: ApiUser) {
        // Recorded before the request so that both the success and the failure handler can see it.
        tempBlocked = user

        ((activity?.application) as FindApplication).user?.let {
            // The logged-in user's id goes first and the target's id second, followed by the flags
            // true and false.
            findManager.blockUser(
                BlockUsersRequest(
                    it.user_id.toString(),
                    user.user_id.toString(),
                    true,
                    false
                )
            )
                .subscribe({
                    // On success the IBlockable listener, if set, gets the blocked user, the field
                    // is cleared and the card closes.
                    blockableView?.onUserBlocked(tempBlocked!!)
                    tempBlocked = null
                    dismiss()
                }, { throwable ->
                    (activity as BaseActivity).handleError(throwable)
                    // On failure the pending user is cleared and the card closes with a toast,
                    // without notifying blockableView.
                    tempBlocked?.let {

                        tempBlocked = null
                    }
                    Toast.makeText(activity, "Failed To Block", Toast.LENGTH_SHORT).show()
                    dismiss()

                })
        }

    }

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        // Compares the clicked view with each view looked up by id, and the first equal branch
        // runs. If the fragment has no view, the lookups give null and no branch runs.
        when (v) {
            view?.findViewById<ImageView>(R.id.profile_pic) -> {
                val intent = Intent(activity, ImageDialogActivity::class.java)

                intent.putExtra(Constants.IMAGE_URL, mCurrentImage)
                this.startActivity(intent)
            }
            // Builds the Bundle the transfer dialog reads: the amount, the sender name from
            // preferences, and the receiver's kin id and first name.
            view?.findViewById<AppCompatButton>(R.id.dialog_btn_donate) -> {
                val arguments = Bundle()

                arguments.putInt("amount", amount!!)
                arguments.putString("senderName", pref.getUserName())
                arguments.putString("receiverKinId", mUser?.kin_user_id)
                arguments.putString("receiverName", mUser?.first_name)
                // Only the main and chat screens host the transfer dialog queue
                if (activity is MainActivity) {
                    (activity as MainActivity).dialogList.add(KinTransactionsDialog.newInstance(arguments) as BaseDialog<IBaseView>)
                    (activity as MainActivity).showDialogs()
                } else if (activity is ChatActivity) {
                    (activity as ChatActivity).dialogList.add(KinTransactionsDialog.newInstance(arguments) as BaseDialog<IBaseView>)
                    (activity as ChatActivity).showDialogs()
                }
            }
            view?.findViewById<AppCompatImageView>(R.id.close_dialog) -> {
                this.dismiss()
            }
            // Needs both a found user and a callback from the target fragment.
            view?.findViewById<LinearLayout>(R.id.talk_container) -> {
                mUser?.let { callback?.onTalkSelected(it) }
            }
            // Blocking always goes through showDialog's confirmation first, never straight to
            // block.
            view?.findViewById<LinearLayout>(R.id.block_container) -> {
                showDialog(mUser)

            }
        }
    }

}
