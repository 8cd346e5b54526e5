/*
 * Runs the splash screen's sign-in: a Facebook login and the first location fix are gathered in
 * either order, and once both exist the user is logged in to the app's server. The login response
 * is stored in Realm and preferences, then four follow-up requests run in parallel: kin user id,
 * FCM token, conversations and nearby users, plus a location update. Each reply sets a boolean
 * flag and calls canGoToMain, which opens the main screen only once, after users, conversations,
 * FCM token and location are all done. onResume and onStop attach and detach the location listener
 * and the Facebook callback.
 */
package il.co.calvitra.find.ui.activities.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.FcmUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.FindUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.KinUserIdUpdateRequest
import il.co.calvitra.find.data.restAPI.find.entities.LoginResponse
import il.co.calvitra.find.domain.managers.conversations.IConversationsManager
import il.co.calvitra.find.domain.managers.facebook.IFacebookManager
import il.co.calvitra.find.domain.managers.user.IUserManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.base.BasePresenter
import il.co.calvitra.find.ui.base.BasePresenterComponent
import il.co.calvitra.find.ui.events.SendConversationsToFragment
import il.co.calvitra.find.ui.events.SendUsersToFragment
import il.co.calvitra.find.utils.LocationUtils
import il.co.calvitra.find.utils.Utils
import io.reactivex.functions.Consumer
import io.realm.Realm
import io.realm.RealmResults
import java.security.SecureRandom
import java.util.ArrayList
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class SplashPresenter(activity: AppCompatActivity,mView: ISplash) : BasePresenter<ISplash>(mView) {

    private val locationUtils: LocationUtils

    private lateinit var mLoginmanager: LoginManager
    private lateinit var callbackManager: CallbackManager
    private lateinit var facebookCallback: FacebookCallback<LoginResult>
    lateinit var facebookGraphCallback: GraphRequest.GraphJSONObjectCallback
    /**
     * Completion flags for the steps that decide when login and the move to the main screen may
     * happen; they are only set to true here and never reset.
     */
    private var mReceivedFacebook: Boolean = false
    private var mReceivedUsers: Boolean = false
    private var mReceivedConversation: Boolean = false
    /**
     * Set once the server login succeeds; after that a new location fix is pushed to the server
     * instead of starting login.
     */
    private var mUserLogined: Boolean = false
    private var mUpdatedUsersFcmToken: Boolean = false
    private var mUpdatedUsersLocation: Boolean = false
    /**
     * Latches the single call to onLogin; onStop clears it.
     */
    private var goToMain: Boolean = false
    private lateinit var mActivity: SplashActivity
    /**
     * Guards against starting a second Facebook login while one is in progress; only cancel, error
     * or onStop clear it.
     */
    var loggedInWithFacebook: Boolean = false



    /**
     * Built up across the Facebook and location steps, then sent to the server and stored in
     * Realm.
     */
    private var currentUser: ApiUser = ApiUser()
    /**
     * The latest fix, which may be newer than the coordinates stored on currentUser.
     */
    private var currentLocation: Location? = null











    @Inject
    lateinit var pref: IPreferenceManager
    @Inject
    lateinit var facebookManager: IFacebookManager
    @Inject
    lateinit var userManager: IUserManager
    @Inject
    lateinit var conversationsManager: IConversationsManager

    init {
        mActivity = activity as SplashActivity
        // Location results arrive only after initLocation is called from onResume or
        // onPermissionsGranted.
        locationUtils = LocationUtils(activity, object : LocationUtils.LoactionCallback {
            override fun onMissingPermissions() {
                mView.onMissingPermissions()
            }

            override fun onLocationChanged(location: Location) {
                setUserLocation(location)
            }
        })
        BasePresenterComponent.create(activity).inject(this)

        mLoginmanager = LoginManager.getInstance()
        callbackManager = CallbackManager.Factory.create()
        // facebookGraphCallback is assigned below this object, but onSuccess reads it only when a
        // login finishes, after init has ended.
        facebookCallback = object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                loggedInWithFacebook = true
                val accessToken = AccessToken.getCurrentAccessToken()
                val parameters = Bundle()
                // The Graph "me" request returns only the fields named here, and they are what
                // parseFacebookLoginResponse reads.
                parameters.putString("fields",
                        "first_name,last_name,picture,email,id,name,gender,relationship_status,birthday,education,interested_in,work")

                val request = GraphRequest.newMeRequest(accessToken, facebookGraphCallback)
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                loggedInWithFacebook = false
                mView.onErrorLogin(Exception("Canceled"), FACEBOOK)
            }

            override fun onError(exception: FacebookException) {
                loggedInWithFacebook = false
                mView.onErrorLogin(exception, FACEBOOK)
            }
        }
        // If the Graph error has no exception, nothing is reported and login does not go on.
        facebookGraphCallback = GraphRequest.GraphJSONObjectCallback { graphResponseObject, graphResponse ->
            if (graphResponse.error != null) {
                if (graphResponse.error.exception != null)
                    mView.onErrorLogin(graphResponse.error.exception, FACEBOOK)
            } else {
                finishLoginFacebook(graphResponseObject)
            }
        }
    }

    fun loginWithFacebook() {
        // With no network a dialog is shown and the flag is left untouched, so a later tap can
        // still start login.
        if (!Utils.isInternetConnected()) {
            mActivity.showNoNetworkDialog()
            return
        }
        if (!loggedInWithFacebook) {
            loggedInWithFacebook = true
            // Logging out first drops any cached Facebook session, so each tap shows a fresh login
            // with the app's read permissions.
            mLoginmanager.logOut()
            mLoginmanager.logInWithReadPermissions(mActivity, IFacebookManager.FACEBOOK_PERMISSIONS)
        }
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // The Facebook screen stopped this one, and onStop removed the callback; the result
        // arrives before onResume, so the callback is registered again first.
        mLoginmanager.registerCallback(callbackManager, facebookCallback)
        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "ApiUser Canceled SignUp/Login")
        }
        // Every result reaches the CallbackManager, so a cancel or error calls onCancel or onError.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The token read from the current AccessToken goes with the user to the server login. If there
     * is no current token, reading it throws and the error goes to onErrorLogin.
     */
    private fun finishLoginFacebook(data: JSONObject) {
        try {
            val accessToken = AccessToken.getCurrentAccessToken()
            val token = accessToken.token

            currentUser = facebookManager.parseFacebookLoginResponse(currentUser,data)
            currentUser.access_token = token

            mReceivedFacebook = true
            if (canCreateUser()) {
                loginUser()
            }
        } catch (e: Exception) {
            mView.onErrorLogin(e, FACEBOOK)
        }

    }


    /**
     * Login needs both a Facebook profile and a stored latitude; checking both lets whichever
     * arrives second start login.
     */
    private fun canCreateUser(): Boolean {
        return mReceivedFacebook && currentUser.currentLatitude != null
    }

    fun onPermissionsGranted() {
        locationUtils.initLocation()
    }



    @SuppressLint("CheckResult")
    private fun loginUser() {
        Log.e(TAG, "login mUser")
        //set up fcm token
        val fcm = FirebaseInstanceId.getInstance()
        // The token may not be ready yet, and then nothing is saved; updateUserFCMToken fetches it
        // again after login.
        fcm.token?.let { pref.saveFCMToken(it) }

        val mAppApplication = (mActivity.application as FindApplication)
        mAppApplication.user = currentUser

        // The stored id, description and picture are sent with the login, so the server sees the
        // values this device saved last.
        currentUser.user_id = pref.getUserId().toString()

        currentUser.profile_pic_url_android = pref.getAndroidProfilePic()
        currentUser.description = pref.getDescription()

        userManager.login(currentUser)
                .subscribe(Consumer<LoginResponse>{ response ->
                    mUserLogined = true
                    // Server values replace the local ones before the user is written to Realm and
                    // preferences, so both hold the same data.
                    currentUser.user_id = response.user_id.toString()
                    currentUser.description = response.description
                    currentUser.profile_pic_url_android = response.profile_pic_android
                            if (response.kin_user_id.isNullOrBlank()) {
                                pref.saveKinUserId("")
                            } else {
                                currentUser.kin_user_id = response.kin_user_id
                            }

                    val realm = Realm.getDefaultInstance()
                    realm.executeTransaction {
                        it.copyToRealmOrUpdate(currentUser)
                        Log.e(TAG, "Current ApiUser: " + currentUser.isValid)
                    }
                    realm.close()
                    //Save static data
                    pref.saveUserId(response.user_id)
                    pref.saveAndroidProfilePic(response.profile_pic_android)
                    pref.saveDescription(response.description)
                    pref.saveUserName(currentUser.first_name)

                    // Login waits for the first fix, so its location is pushed here.
                    if (currentUser.currentLongitude != null)
                        updateUserLocation()

                    // These calls run in parallel, and each reports back through canGoToMain; the
                    // order of their replies does not matter.
                    updateKinUserId()
                    updateUserFCMToken()
                    getAllConversations()
                    findUsers()

                    (mActivity.application as FindApplication).user?.let { it.description = response.description }

                },  Consumer<Throwable> { mView.onErrorLogin(it, FACEBOOK) })

    }

    /**
     * Only the first fix with a nonzero latitude is stored on currentUser, and a latitude of
     * exactly 0.0 counts as no fix. Later fixes only update currentLocation, which
     * updateUserLocation prefers.
     */
    private fun setUserLocation(location: Location) {
        currentLocation = location
        if (location.latitude == 0.0 || currentUser.currentLatitude != null)
            return

        currentUser.currentLatitude = location.latitude.toFloat()
        currentUser.currentLongitude = location.longitude.toFloat()
        if (mUserLogined) {
            updateUserLocation()
        }
        if (canCreateUser()) {
            loginUser()
        }
    }

    @SuppressLint("CheckResult")
    internal fun updateKinUserId() {
        // Three cases. With no kin id but a JWT, an id is derived from the user id and sent. With
        // both, the existing id is only saved locally. With no JWT, a random id replaces any
        // existing one, the JWT is cleared, and the new id is sent. The first and last cases also
        // call canGoToMain when the server replies.
        val userId = currentUser.user_id ?: return

        val jwtToken = pref.getJwtToken()
        val hasKinUserId = !currentUser.kin_user_id.isNullOrBlank()
        val hasJWTToken = !jwtToken.isNullOrBlank()

        when {
            !hasKinUserId && hasJWTToken -> {
                val enKinUserId = getOldKinUserId(userId)
                currentUser.kin_user_id = enKinUserId
                pref.saveKinUserId(enKinUserId)
                val request = KinUserIdUpdateRequest(userId, enKinUserId)
                userManager.updateKinUserId(request)
                        .subscribe({
                            canGoToMain()
                        }, { error -> error.printStackTrace() })
            }
            hasKinUserId && hasJWTToken -> {
                pref.saveKinUserId(currentUser.kin_user_id)
            }
            else -> {
                val enKinUserId = generateKinUserId(userId)
                currentUser.kin_user_id = enKinUserId
                pref.saveKinUserId(enKinUserId)
                pref.saveJwtToken("")
                val request = KinUserIdUpdateRequest(userId, enKinUserId)
                userManager.updateKinUserId(request)
                        .subscribe({
                            canGoToMain()
                        }, { error -> error.printStackTrace() })
            }
        }
    }

    private fun getOldKinUserId(userId: String): String {
        // Derived from the String hashCode, so the same user id always gives the same result,
        // which can be negative, for example "-123456".
        return ("AcmeLabs_" + userId).hashCode().toString()
    }

    private fun generateKinUserId(userId: String): String{
        // A random signed 64-bit value as a decimal string, different on every call.
        return SecureRandom().nextLong().toString()
    }

    internal fun updateUserFCMToken() {
        val fcm = FirebaseInstanceId.getInstance()
        fcm.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                // On failure or a null token nothing is sent; like a failed update, it still counts
                // as done, so it does not block moving on to the main screen.
                val token = if (task.isSuccessful) task.result?.token else null
                if (token == null) {
                    mUpdatedUsersFcmToken = true
                    canGoToMain()
                }
                token?.let {
                    // The user id is read from preferences, which loginUser filled from the login
                    // response before this is called.
                    val request = FcmUpdateRequest(pref.getUserId().toString(), it)
                    userManager.updateFCM(request)
                            .subscribe({
                                mUpdatedUsersFcmToken = true
                                canGoToMain()
                            }, { e ->
                                Log.e("ss", "response onFailure onFailure updateUserFCMToken ")
                                e.printStackTrace()
                                mUpdatedUsersFcmToken = true
                                canGoToMain()
                            })
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    internal fun updateUserLocation(){
        // For example, if login used a first fix at 32.0 and a later fix at 32.1 came in, 32.1 is
        // sent.
        val latitude = currentLocation?.latitude?.toFloat() ?: currentUser.currentLatitude
        val longitude = currentLocation?.longitude?.toFloat() ?: currentUser.currentLongitude

        // With no coordinates nothing is sent, and mUpdatedUsersLocation stays false, so the main
        // screen is not opened yet.
        if(latitude == null || longitude == null)return

        val id = pref.getUserId().toString()

        userManager.updateLocation(id, latitude, longitude,pref.loadFCMToken())
                .subscribe({
                    Log.e(TAG,"update mUser location callback")
                    // A failed update leaves this flag false, unlike the FCM and conversation
                    // steps, which count failures as done.
                    mUpdatedUsersLocation = true
                    canGoToMain()
                },{ error ->
                    Log.e("onResponse","onFailure updateLocation ")
                    error.printStackTrace()
                })
    }

    @SuppressLint("CheckResult")
    internal fun findUsers(){
        val id = pref.getUserId()
        // The coordinates stored at login are sent, not currentLocation.
        val latitude = currentUser.currentLatitude
        val longitude = currentUser.currentLongitude
        val token = pref.loadFCMToken()
        val request = FindUsersRequest(id, latitude, longitude, token)

        userManager.findAll(request)
                .subscribe({
                    saveUsersToDBAndPostEvent(ArrayList(it))
                    mReceivedUsers = true
                    canGoToMain()
                },{
                    // An error leaves mReceivedUsers false, so canGoToMain cannot pass its first
                    // check through this step.
                    mView.onFindUsersError(it.localizedMessage)
                })
    }

    /**
     * Example: users, conversations and FCM are done but the location reply has not come yet, so
     * nothing happens; when it arrives, goToMain becomes true and onLogin runs once. Any later
     * call sees goToMain set and does nothing. If a step is still pending, the location text is
     * shown.
     */
    internal fun canGoToMain() {

        if (goToMain || (mReceivedUsers && mReceivedConversation && mUpdatedUsersFcmToken)) {
            if (mUpdatedUsersLocation && !goToMain){
                mActivity.showLocationText(false)
                goToMain = true
                mView.onLogin()
            }
        } else {
            mActivity.showLocationText(true)
        }
    }

    @SuppressLint("CheckResult")
    internal fun getAllConversations() {
        // Conversations are fetched with the coordinates stored at login.
        conversationsManager.getAll(pref.getUserId(), currentUser.currentLatitude, currentUser.currentLongitude)
                .subscribe({
                    saveConversationsToDBAndPostEvent(ArrayList(it))
                    mReceivedConversation = true
                    canGoToMain()
                },{
                    it.printStackTrace()
                    mView.onFindUsersError(it.message)
                    // A failed fetch still counts as received, so the main screen can open without
                    // conversations.
                    mReceivedConversation = true
                    canGoToMain()
                })
    }

    private fun saveUsersToDBAndPostEvent(users: ArrayList<ApiUser>) {
        val userID = pref.getUserId().toString()
        try {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                // Inside the transaction, all users not marked by last_message_date are removed,
                // except the signed-in user. This keeps conversation partners while the nearby
                // list is replaced by the new results.
                it.copyToRealmOrUpdate(users)
                it.where(ApiUser::class.java)
                        .notEqualTo("user_id", userID)
                        .isNull("last_message_date")
                        .findAll()
                        .deleteAllFromRealm()
                it.copyToRealmOrUpdate(users)
            }
            realm.close()
            // Sticky posting keeps the last event, so a fragment that subscribes later still
            // receives it.
            postUsersToFindFragment(users)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun saveConversationsToDBAndPostEvent(users: ArrayList<ApiUser>) {
        try {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                // Users with a last_message_date are treated as conversations; all of them are
                // replaced by the server's list.
                it.where(ApiUser::class.java)
                        .isNotNull("last_message_date")
                        .findAll()
                        .deleteAllFromRealm()
                it.copyToRealmOrUpdate(users)
            }
            realm.close()
            // A new query is posted rather than the input list, so the event holds the stored
            // Realm records.
            postConversationsToTalkFragment(
                    Realm.getDefaultInstance().where(ApiUser::class.java)
                            .isNotNull("last_message_date")
                            .findAll())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun postUsersToFindFragment(users: ArrayList<ApiUser>) {
        EventBus.getDefault().postSticky(SendUsersToFragment(users))
    }

    private fun postConversationsToTalkFragment(conversations: RealmResults<ApiUser>) {
        EventBus.getDefault().postSticky(SendConversationsToFragment(conversations))
    }

    /**
     * The Facebook callback is registered on resume and removed in onStop, so login results are
     * delivered only while the screen is visible, or when its activity result comes back.
     */
    override fun onResume() {
        locationUtils.initLocation()
        mLoginmanager.registerCallback(callbackManager, facebookCallback)
    }

    fun onStop() {
        // Clearing goToMain lets canGoToMain call onLogin again once it runs after a return to
        // this screen.
        goToMain = false
        loggedInWithFacebook = false
        locationUtils.removeLocationListener()
        mLoginmanager.unregisterCallback(callbackManager)
    }

    companion object {
        internal val TAG = SplashPresenter::class.java.simpleName
        /**
         * Passed with every login error so the view can tell which login method failed.
         */
        private val FACEBOOK = "facebook"
    }
}
