/*
 * Splash screen that gates entry to the main screen behind three checks run from onResume:
 * network, location provider, then runtime permissions. Once PermissionsManager invokes the
 * granted callback, registered users are logged in automatically and others see the login button.
 * SplashPresenter drives the login and reports back through the ISplash callbacks, which either
 * open MainActivity or restore the button. The inProgress flag is shared between onResume and the
 * dialogs so the checks do not restart while one is pending.
 */
package il.co.calvitra.find.ui.activities.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.afollestad.materialdialogs.MaterialDialog

import il.co.calvitra.find.Constants
import il.co.calvitra.find.R
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.domain.utils.PermissionsManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseViewComponent
import il.co.calvitra.find.utils.Utils

import javax.inject.Inject

class SplashActivity : BaseActivity(), View.OnClickListener, ISplash {
    private val TAG = javaClass.simpleName


    companion object {
        /**
         * Requested together in one PermissionsManager call; a denial of any one of them reopens
         * the permissions dialog.
         */
        private val FIND_PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private lateinit var presenter: SplashPresenter
    /**
     * True while a check or login is underway, so repeated onResume calls skip the checks; the
     * dialogs set it back to false so the next resume runs them again.
     */
    private var inProgress: Boolean = false
    private lateinit var loginWithFacebookButton: ImageView
    private lateinit var mProgressDialog: ProgressBar
    /**
     * Kept as a field only for the location dialog, so permissionsGranted can dismiss it.
     */
    private var materialDialog: MaterialDialog? = null
    @Inject
    lateinit var pref: IPreferenceManager

    ////////////////////////////////////////////////////
    //LIFE-CYCLE
    ////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so pref is assigned before any later lifecycle
        // code reads it.
        BaseViewComponent.create(this).inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // An intent carrying Constants.KILL also closes the running MainActivity instance, if one
        // exists.
        if (intent != null && intent.hasExtra(Constants.KILL)) {
            val mainActivity = MainActivity.instance
            mainActivity?.finish()
        }
        // KitKat and later add the immersive flag; older versions get the same full-screen flags
        // without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.TRANSPARENT
        }
        // Created before the views are looked up, so onResume, which runs after onCreate, always
        // has a presenter.
        presenter = SplashPresenter(this, this)
        loginWithFacebookButton = findViewById(R.id.splash_login_facebook_button)
        loginWithFacebookButton.setOnClickListener(this)
        mProgressDialog = findViewById(R.id.progress_find)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsManager.runCallback(requestCode)
        // An empty result with request code 0 is ignored; with any other code it counts as a
        // denial.
        if (grantResults.isEmpty() && requestCode != 0) {
            showPermissionsDialog()
            return
        }
        // Each entry is checked; the first one not granted shows the dialog and stops the loop.
        for (permission in grantResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                showPermissionsDialog()
                return
            }
        }
    }

    ////////////////////////////////////////////////////
    //PERMISSIONS
    ////////////////////////////////////////////////////
    private fun verifyPermissions() {
        Log.e(TAG, "verifyPermissions: ")
        PermissionsManager.verifyPermissions(this, Runnable { this.permissionsGranted() }, *FIND_PERMISSIONS)
    }

    private fun showPermissionsDialog() {
        // Cleared so that the onResume following a retry runs the checks again.
        inProgress = false
        val aggressiveMatDialog = MaterialDialog.Builder(this)
                .title(R.string.are_you_sure)
                .content(R.string.permissions_message)
                .positiveText(R.string.allow)
                .onPositive { dialog, which -> verifyPermissions() }
                .negativeText(R.string.deny)
                .onNegative { dialog, which -> finish() }
                .cancelable(false)
        try {
            aggressiveMatDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onMissingPermissions() {
    }

    private fun permissionsGranted() {
        materialDialog?.dismiss()
        presenter.onPermissionsGranted()
        // A registered user skips the button and goes straight to login with the spinner showing;
        // anyone else gets the button.
        if (pref.isUserRegistered()) {
            isProgress(true)
            presenter.loginWithFacebook()
        } else
            isProgress(false)
    }

    /**
     * Button and progress bar are mutually exclusive: true shows only the bar, false shows only
     * the button.
     */
    private fun isProgress(show: Boolean) {
        if (!show) {
            loginWithFacebookButton.visibility = View.VISIBLE
            mProgressDialog.visibility = View.GONE
        } else {
            loginWithFacebookButton.visibility = View.GONE
            mProgressDialog.visibility = View.VISIBLE
        }
    }

    fun showLocationText(isShow: Boolean) {
        if (isShow) {
            findViewById<View>(R.id.cant_location_tv).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.cant_location_tv).visibility = View.GONE
        }
    }

    private fun showGPSOffDialog() {
        materialDialog = MaterialDialog.Builder(this)
                .title(R.string.no_location_provider)
                .content(R.string.no_location_content)
                .positiveText(R.string.agree)
                .onPositive { dialog, which -> startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                .negativeText(R.string.disagree)
                .onNegative { dialog, which -> finish() }
                .cancelable(false)
                .build()
        try {
            materialDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showNoNetworkDialog() {
        val aggressiveMatDialog = MaterialDialog.Builder(this)
                .title(R.string.no_internet)
                .content(R.string.no_internet_content)
                .positiveText(R.string.agree)
                .onPositive { dialog, which -> finish() }
                .cancelable(false)
                .build()
        try {
            aggressiveMatDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // Forwarded on every resume, before the inProgress guard returns.
        presenter.onResume()
        if (inProgress)
            return
        inProgress = true
        // Order matters: network first, then the location provider, and permissions only when both
        // are on. Each failure shows its dialog and clears the flag.
        if (!Utils.isInternetConnected()) {
            showNoNetworkDialog()
            inProgress = false
        } else if (!Utils.isGPSon(applicationContext)) {
            showGPSOffDialog()
            inProgress = false
        } else
            verifyPermissions()
    }

    override fun onStop() {
        presenter.onStop()
        super.onStop()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.splash_login_facebook_button) {
            isProgress(true)
            presenter.loginWithFacebook()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with no data are not passed to the presenter.
        if (data != null) {
            presenter.onActivityResult(requestCode, resultCode, data)
        }
    }

    ////////////////////////////////////////////////////
    //NAVIGATION
    ////////////////////////////////////////////////////
    override fun onLogin() {
        (application as FindApplication).signalR.startSignalR()
        // The splash is finished after MainActivity starts, so Back does not return to it; both
        // switches use the long fade transition.
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        overridePendingTransition(R.anim.fade_in_long, R.anim.fade_out_long)
        finish()
    }

    override fun onErrorLogin(e: Throwable, provider: String) {
        // Falls back to a fixed text when the exception message is null or empty.
        if (e.message != null && e.message!!.isNotEmpty())
            Log.e("facebookLoginError", e.message!!)
        else
            Log.e("facebookLoginError", "error in error")
        // Shows the button again so the user can retry the login.
        isProgress(false)
    }

    override fun onFindUsersError(msg: String?) {
        Log.e("onFindUsersError", msg)
    }

    override fun onNoInternet() {
        // Opens MainActivity the same way as onLogin but does not start SignalR.
        startActivity(Intent(this, MainActivity::class.java)
        )
        finish()
        overridePendingTransition(R.anim.fade_in_long, R.anim.fade_out_long)
    }
}
