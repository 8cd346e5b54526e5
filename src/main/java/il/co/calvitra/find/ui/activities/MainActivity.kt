/*
 * Runs the app's main screen: a ViewPager of four fragment pages tied to a five-tab TabLayout
 * whose last tab opens the Kin market instead of a page. On creation it injects its dependencies,
 * shows a progress dialog, registers start and migration callbacks with the Kin manager and then
 * starts it. Those callbacks dismiss or replace the dialogs and may show the first-start dialog.
 * Tab taps and page swipes both go through setupCurrentTab, which keeps mCurrentTab, the
 * highlighted tab text and the pager position in step. isSavedState is true from
 * onSaveInstanceState until onResume and blocks dialogs from being shown in that window.
 */
package il.co.calvitra.find.ui.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.theartofdev.edmodo.cropper.CropImage
import il.co.calvitra.find.R
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.adapters.PagerAdapter
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseViewComponent
import il.co.calvitra.find.ui.dialog.FirstStartDialog
import il.co.calvitra.find.ui.dialog.interfaces.IFirstStartDialog
import il.co.calvitra.find.ui.dialog.interfaces.IInformDialogCallback
import il.co.calvitra.find.ui.dialog.interfaces.IKinTransactionsDialogCallback
import il.co.calvitra.find.ui.dialog.interfaces.ISpendKinCallback
import il.co.calvitra.find.ui.fragments.SettingsFragment
import il.co.calvitra.find.ui.fragments.find.FindFragment
import il.co.calvitra.find.ui.fragments.profile.ProfileFragment
import il.co.calvitra.find.ui.fragments.talk.TalkContainerFragment
import javax.inject.Inject

class MainActivity : BaseActivity(), IFirstStartDialog, IInformDialogCallback, IKinTransactionsDialogCallback, ISpendKinCallback {


    /**
     * Holds the most recently created migration dialog; each migration start or error stores a new
     * one, and dismissDialogKinMegrateStart acts only on the stored instance.
     */
    var dialogKinMegrateStart: AlertDialog? = null
    var dialogKinStart: AlertDialog? = null
    /**
     * Index of the highlighted tab and the shown page; the shown code only ever sets it to a page
     * index from 0 to 3, never to the market tab.
     */
    private var mCurrentTab: Int = 0
    private lateinit var mPager: ViewPager
    private lateinit var mPagerAdapter: PagerAdapter
    private lateinit var mTabLayout: TabLayout
    /**
     * Created with the activity and kept as a field so onBackPressed can query it; the same
     * instance becomes page 0.
     */
    private val findFragment: FindFragment = FindFragment.newInstance()
    private var pages = ArrayList<Fragment>()
    /**
     * Set in onSaveInstanceState and cleared in onResume; while true, createDialog and
     * onKinStarted show nothing.
     */
    var isSavedState: Boolean = false


    @Inject
    lateinit var kinManager: IKinManager
    @Inject
    lateinit var preference: IPreferenceManager

    /**
     * Keeps the tabs following swipes; onPageScrolled hides the keyboard on every scroll callback,
     * not just once per swipe.
     */
    private val mOnPageChangedListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@MainActivity.hideSoftKeyboard()

        }

        // Selecting a tab for pages 0..3 reaches onTabSelected and so setupCurrentTab; position 4
        // puts the selection back on mCurrentTab.
        override fun onPageSelected(position: Int) {
            when (position) {
                in 0..3 -> mTabLayout.getTabAt(position)?.select()
                4 -> {
                    mTabLayout.getTabAt(mCurrentTab)?.select()
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * True from onResume until onStop.
     */
    var canShowToast: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so kinManager and preference are set before any code below reads
        // them; a lateinit read before that would throw.
        BaseViewComponent.create(this).inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val startKinString = getString(R.string.kin_started)
        // On a fresh start isSavedState is false, so this progress dialog is shown at once and
        // stays until a Kin callback dismisses it.
        dialogKinStart = createDialog(R.layout.dialog_start_kin, startKinString, true)

        // The callbacks are registered before kinInit runs, so they are in place for whatever
        // result it reports.
        kinManager.setOnIsKinMigrated(kinMigrationCallbacks)
        kinManager.setOnIsKinStarted(kinStartCallbacks)
        kinManager.kinInit()

        mPager = this.findViewById(R.id.pager)
        mTabLayout = this.findViewById(R.id.tabs)

        // The static instance points at the latest created activity, until it is destroyed, and is
        // set before the tabs and pages are built.
        instance = this
        setupTabs()
    }

    private fun initUserDialog() {
        // The dialog is shown when isUserInited() returns true; its callback then calls
        // setUserInited and opens the market.
        if (preference.isUserInited())
            FirstStartDialog.newInstance().show(supportFragmentManager, null)
    }

    fun openMarket() {
        kinManager.launchKinMarket()
    }

    private fun setupTabs() {
        mPagerAdapter = PagerAdapter(supportFragmentManager)
        pages = getPages()
        // With four pages, a limit of 4 keeps every other page retained, so switching tabs does
        // not recreate fragments.
        mPager.offscreenPageLimit = 4
        mPager.adapter = mPagerAdapter
        mPagerAdapter.setPages(pages)


        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

                // Tapping the market tab while it is selected opens the market again and
                // re-applies the current page's tab and pager position.
                if (tab.position == 4) {
                    openMarket()
                    setupCurrentTab(mCurrentTab)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    in 0..3 -> {
                        setupCurrentTab(tab.position)
                    }
                    // The market tab has no page: it opens the market, then reselects the previous
                    // tab. For example, from Talk (1), tapping it opens the market and selects tab
                    // 1 again.
                    4 -> {
                        openMarket()
                        mTabLayout.getTabAt(mCurrentTab)?.select()
                    }
                }
            }
        })

        // Five tabs: the four pages plus the Kin market tab, which has no page
        for (i in 0 until 5) {
            val textView = TextView(this@MainActivity)
            textView.setTextColor(resources.getColor(R.color.white_faded))
            textView.setSingleLine()
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            // The icon sits above the text. TAB_ICONS and TAB_TITLES are read by the same index i,
            // so both need five entries in tab order.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, ResourcesCompat.getDrawable(resources, TAB_ICONS[i], null), null, null)
            textView.text = getString(TAB_TITLES[i])
            textView.gravity = Gravity.CENTER_HORIZONTAL
            val tab = mTabLayout.newTab()
            tab.customView = textView
            mTabLayout.addTab(tab)
        }
        // The page listener is added only after all tabs exist, so its getTabAt calls find them.
        mPager.addOnPageChangeListener(mOnPageChangedListener)
        setupCurrentTab(mCurrentTab)

    }

    /**
     * The old tab must be faded before mCurrentTab is overwritten. Example, moving from 0 to 2:
     * tab 0 turns white_faded, tab 2 turns white and is marked selected, mCurrentTab becomes 2,
     * then the pager scrolls to page 2.
     */
    private fun setupCurrentTab(position: Int) {
        val currentCustomView = (mTabLayout.getTabAt(mCurrentTab)?.customView as TextView?)
        currentCustomView?.setTextColor(resources.getColor(R.color.white_faded))
        val customView = (mTabLayout.getTabAt(position)?.customView as TextView?)
        customView?.setTextColor(resources.getColor(R.color.white))
        customView?.isSelected = true
        mCurrentTab = position
        mPager.setCurrentItem(mCurrentTab, true)
    }

    fun hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the crop result is forwarded to the profile page; other results are left to the
        // base class.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Index 2 is the ProfileFragment because of the order in getPages.
            pages[PROFILE_FRAGMENT_POSITION].onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Both calls move the pager to page 2; setupCurrentTab also updates the tab colours and
     * mCurrentTab.
     */
    fun gotoProfile() {
        mPager.setCurrentItem(PROFILE_FRAGMENT_POSITION, true)
        setupCurrentTab(PROFILE_FRAGMENT_POSITION)
    }

    override fun onBackPressed() {
        // While the find page is showing a location, back is handled by that fragment. Otherwise
        // the SignalR connection is closed before the default back handling runs.
        if (findFragment.isLocationVisible())
            findFragment.onBack()
        else {
            val app = application as FindApplication
            app.signalR.disconnect()
            super.onBackPressed()
        }
    }

    /**
     * Marks the user as inited before opening the market, so later calls to isUserInited see the
     * new value.
     */
    override val firstDialogCallback: IFirstStartDialog.Callback = object : IFirstStartDialog.Callback {
        override fun onClick() {
            preference.setUserInited()
            openMarket()
        }
    }

    /**
     * This order fixes the page indices. It must match the first four TAB_ICONS and TAB_TITLES
     * entries and PROFILE_FRAGMENT_POSITION.
     */
    private fun getPages(): ArrayList<Fragment> {
        val pages = ArrayList<Fragment>()
        pages.add(findFragment)
        pages.add(TalkContainerFragment.newInstance())
        pages.add(ProfileFragment.newInstance(this.kinManager))
        pages.add(SettingsFragment.newInstance())
        return pages
    }

    companion object {
        private const val PROFILE_FRAGMENT_POSITION = 2
        /**
         * Readable anywhere, but only this class can set it.
         */
        var instance: MainActivity? = null
            private set

        private val TAB_ICONS = intArrayOf(R.drawable.tab_find, R.drawable.tab_talk, R.drawable.tab_profile, R.drawable.tab_settings, R.drawable.tab_kin_icon)
        private val TAB_TITLES = intArrayOf(R.string.find, R.string.talk, R.string.profile, R.string.settings, R.string.tab_kin_market)
    }

    /**
     * onKinStarted shows the first-start dialog only when state is not saved, since a fragment
     * dialog shown after onSaveInstanceState would throw an IllegalStateException.
     */
    private val kinStartCallbacks = object : IKinManager.KinStartCallback {
        override fun onKinStarted() {
            dismissDialogKinStart()
            if (!isSavedState) {
                initUserDialog()
            }
        }

        override fun onKinFailure() {
            dismissDialogKinStart()
            Toast.makeText(this@MainActivity, "Connecting to the Kin Marketplace was not successfully ", Toast.LENGTH_SHORT).show()
        }
    }
    private val kinMigrationCallbacks = object : IKinManager.KinMigrationCallback {
        override fun onKinStartedMigration() {
            dismissDialogKinStart()
            // The migration dialog shows a spinner, and the start dialog has already been
            // dismissed.
            dialogKinMegrateStart = createDialog(R.layout.dialog_start_migration_kin, getString(R.string.kin_migration_started), true)
        }

        override fun onKinFinishMigration() {
            dismissDialogKinStart()
            dismissDialogKinMegrateStart()
            Toast.makeText(this@MainActivity, R.string.kin_migration_finished, Toast.LENGTH_SHORT).show()
        }

        override fun onKinMigrationError() {
            dismissDialogKinStart()
            dismissDialogKinMegrateStart()
            // The error dialog has no spinner and cannot be cancelled. It closes itself after 3000
            // ms through a Handler on the calling thread's looper.
            dialogKinMegrateStart = createDialog(R.layout.dialog_start_migration_kin, getString(R.string.kin_migration_error), false)

            Handler().postDelayed({ dismissDialogKinMegrateStart() }, 3000)
        }
    }


    /**
     * The title is formatted from the sender name, the amount as text and the receiver name. A
     * toast appears when the subscription starts and another on success, and errors go to
     * onAPIError. The subscription is not stored, so it cannot be cancelled from here.
     */
    override val kinTransactionsDialogCallback: IKinTransactionsDialogCallback.Callback = object : IKinTransactionsDialogCallback.Callback {
        @SuppressLint("CheckResult")
        override fun onClick(amount: Int, senderName: String, receiverKinId: String, receiverName: String) {
            kinManager.payToUser(getString(R.string.kin_transaction_title, senderName, amount.toString(), receiverName),
                    getString(R.string.kin_transaction_description), amount, receiverKinId)
                    .doOnSubscribe { Toast.makeText(this@MainActivity, getString(R.string.money_being_transferred), Toast.LENGTH_SHORT).show() }
                    .subscribe({ Toast.makeText(this@MainActivity, getString(R.string.money_transferred), Toast.LENGTH_SHORT).show() }, { onAPIError(it) })
        }
    }

    /**
     * The thank-you toast appears as soon as the spend is subscribed, before its result is known.
     * Success does nothing more, and errors go to onAPIError.
     */
    override val spendKinCallback: ISpendKinCallback.Callback = object : ISpendKinCallback.Callback {
        @SuppressLint("CheckResult")
        override fun onClick(amount: Int) {
            kinManager.spend(getString(R.string.kin_spend_title, amount.toString())
                    , getString(R.string.kin_spend_description), amount)
                    .doOnSubscribe { Toast.makeText(this@MainActivity, getString(R.string.thank_you_for_support), Toast.LENGTH_SHORT).show() }
                    .subscribe({ }, { onAPIError(it) })
        }
    }

    override val informDialogCallback: IInformDialogCallback.Callback = object : IInformDialogCallback.Callback {
    }

    /**
     * The layout must contain dialog_title and dialog_progress. The dialog cannot be cancelled,
     * and it is returned even when it is not shown because state is saved.
     */
    fun createDialog(layout: Int, text: String, progresShow: Boolean): AlertDialog {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(layout, null)
        val dialog = AlertDialog.Builder(this@MainActivity)
        dialog.setView(dialogView)

        val dialogTitle = dialogView.findViewById<TextView>(R.id.dialog_title)
        val progress = dialogView.findViewById<ProgressBar>(R.id.dialog_progress)

        dialog.setCancelable(false)
        dialogTitle.text = text

        if (progresShow) {
            progress.visibility = View.VISIBLE
        } else {
            progress.visibility = View.GONE
        }

        val build = dialog.create()

        if (!isSavedState) {
            build.show()
        }
        return build
    }

    internal fun dismissDialogKinStart() {
        // Dismisses only a dialog that exists and is showing, so calling it repeatedly or before
        // creation is harmless.
        if (dialogKinStart?.isShowing == true) dialogKinStart?.dismiss()
    }

    internal fun dismissDialogKinMegrateStart() {
        if (dialogKinMegrateStart?.isShowing == true) dialogKinMegrateStart?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        canShowToast = true
        // Clearing the flag here lets later dialogs and the first-start dialog show again once the
        // activity is in front.
        isSavedState = false
    }

    override fun onStop() {
        super.onStop()
        canShowToast = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Open dialogs are dismissed so their windows do not outlive the activity.
        dismissDialogKinStart()
        dismissDialogKinMegrateStart()
        // instance is cleared only if it still points here, so a newer activity that has already
        // set it is not cleared.
        if (instance == this) instance = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The flag is set before super saves state, so any callback after this point sees it as
        // saved.
        isSavedState = true
        super.onSaveInstanceState(outState)
    }
}
