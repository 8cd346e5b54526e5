/*
 * Shows people found around a location in a two-column grid, fetched page by page through
 * FindPresenter and then narrowed on the device by age, relationship status, distance, orientation
 * and the gender tab. Results arrive through the presenter callbacks or a sticky EventBus event.
 * Each batch is saved to Realm and appended to fullUsersList, and the whole list is filtered again
 * into FindAdapter. Picking a suggestion in the search field stores an interest id, which switches
 * the next queries to the page-id search. The location and options popups, added as views on
 * mainLayout, change the coordinates, the range and the filter element. Paging depends on offset,
 * lastSearchType and canCall: a scroll near the end asks for the next page, and canCall blocks
 * further requests until two seconds after a response.
 */
package il.co.calvitra.find.ui.fragments.find

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baoyz.widget.PullRefreshLayout
import com.facebook.FacebookSdk

import il.co.calvitra.find.R
import il.co.calvitra.find.app.FindApplication
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.helpers.GridItemSpacing
import il.co.calvitra.find.models.AutoComplete
import il.co.calvitra.find.ui.activities.chat.ChatActivity
import il.co.calvitra.find.ui.adapters.FindAdapter
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseFragment
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment
import il.co.calvitra.find.ui.events.SendUsersToFragment
import il.co.calvitra.find.ui.fragments.FragmentListener
import il.co.calvitra.find.ui.views.IBlockable
import il.co.calvitra.find.ui.views.costumViews.AgeStatusFilterWindow
import il.co.calvitra.find.ui.views.costumViews.FilterElement
import il.co.calvitra.find.ui.views.costumViews.FilterListener
import il.co.calvitra.find.ui.views.costumViews.LocationFilterWindow
import il.co.calvitra.find.utils.Utils

import io.realm.Realm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for most of its own views and dialogs: the filter icons and clear button
 * (onClick), the search field (TextWatcher), both popups (FilterListener) and the profile dialog
 * (IBlockable).
 */
class FindFragment : BaseFragment<IFindFragment, FindPresenter>(), IFindFragment, IFindItem, IFindDialog, FragmentListener, FilterListener, IBlockable, TextWatcher, View.OnClickListener {
    private var mAdapter: FindAdapter? = null
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var mPlaceholder: TextView
    private lateinit var mFilterOptionsIcon: View
    private lateinit var mFilterLocationIcon: View
    private var mOptionsPopupView: View? = null
    private var mLocationPopupView: View? = null
    private lateinit var mSearch: AutoCompleteTextView
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Holds the last non-empty batch of predictions, for either interests or places; the
     * item-click listener looks the tapped name up here.
     */
    private var autoCompletes: List<AutoComplete> = ArrayList()
    /**
     * Gates paging. checkUpdateNeeded sets it false when it sends a next-page request, and it is
     * set true again two seconds after onFindUsers or onFindUsersError.
     */
    private var canCall = true
    /**
     * Serves as the range sent to the presenter and the local distance limit. Any value of 1000 or
     * more makes filterResults skip the distance step.
     */
    private var savedRangeBarDistance: Int = 1000
    private lateinit var mainLayout: RelativeLayout
    private var handler: Handler? = null
    /**
     * Starts at 0 but initView replaces it with the signed-in user's coordinates before any search
     * is made.
     */
    private var lat: Float? = 0f
    private var lng: Float? = 0f
    /**
     * Holds the type of the last search that returned, set in onFindUsers. resetUsersList(type)
     * compares against it, and setupFilters starts it as LOCATION.
     */
    private var lastSearchType: FindPresenter.SearchType? = null
    private lateinit var canScrollMore: LinearLayout
    /**
     * Equals the size of fullUsersList after each non-empty batch and is sent as the paging
     * offset; it is 0 after any reset.
     */
    private var offset: Int = 0
    private var usedAutoComplete: Boolean = false
    /**
     * Set when a suggestion is picked; onTextChanged clears it instead of asking for suggestions
     * on the next longer text.
     */
    private var userJustPick: Boolean = false
    /**
     * True once current location is checked; together with an empty locationName, it makes paging
     * re-read the user's coordinates.
     */
    private var currentLocation = false
    /**
     * Holds the picked place name, or an empty string when current location is used; it is handed
     * back to the location popup when that popup opens.
     */
    private var locationName: String = ""
    private var progLayout: LinearLayout? = null
    private lateinit var mRefreshLayout: PullRefreshLayout
    private lateinit var rootView: RelativeLayout
    private lateinit var fadeBackground: View
    private lateinit var pinLayout: RelativeLayout
    var isProgBusy: Boolean = false
    private var otherProfileDialogFragment: OtherProfileDialogFragment? = null
    private var filterElement = FilterElement()
    private var locationFilterWindow: LocationFilterWindow? = null
    private var ageStatusFilterWindow: AgeStatusFilterWindow? = null
    private lateinit var mFilterIndicator: View
    private lateinit var mTabsContainer: ViewGroup
    private lateinit var mCardFilterContainer: ViewGroup
    /**
     * Index of the selected child in mTabsContainer. The starting value 2 has to be the position
     * of tab_all, which initView marks selected, because indicateTab deselects whatever child sits
     * at this index.
     */
    private var mCurrentTab: Int = 2
    /**
     * Holds the previous search text; onTextChanged compares lengths with it to tell typing from
     * deleting.
     */
    private var lastText = ""
    /**
     * Holds every unfiltered user fetched for the current search; the adapter only ever shows
     * filterResults of this list.
     */
    private var fullUsersList: ArrayList<ApiUser> = ArrayList()
    /**
     * Holds the id of the picked interest; when it is not empty, reSearchPeople uses the page-id
     * query.
     */
    private var lastInterestId = ""
    /**
     * Set when a suggestion is picked so that onTextChanged takes the next change as not typed,
     * then clears it.
     */
    private var fakeInputText = false
    private lateinit var mClearBtn: ImageView
    /**
     * Count passed to OtherProfileDialogFragment.newInstance.
     */
    private val amount: Int = 5


    /**
     * Moves the indicator by the tab's position in its parent and chooses the gender by the tag: 1
     * is male, 2 is female, and anything else (tab_all has 0) is all genders. Filtering is local
     * only, with no new request. The "more" hint is hidden first and then shown again only for the
     * male and female tabs.
     */
    private val mOnTabClick: View.OnClickListener = View.OnClickListener {

        val tabIndex = (it.parent as ViewGroup).indexOfChild(it)
        indicateTab(tabIndex)

        var newGender: Int = FilterElement.ALL_GENDER

        showCanLoadMore(false)
        when (it.tag) {
            1 -> {
                newGender = FilterElement.MALE_GENDER
                showCanLoadMore(true)
            }
            2 -> {
                newGender = FilterElement.FEMALE_GENDER
                showCanLoadMore(true)
            }
        }
        filterElement.currentGender = newGender
        filter()

    }


    companion object {

        /**
         * Milliseconds to wait after a response before another page may be requested.
         */
        private const val SCROLL_REFRESH_TIME_OUT = 2 * 1000

        fun newInstance(): FindFragment {
            val args = Bundle()
            val fragment = FindFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayout(): Int = R.layout.fragment_find

    /**
     * The presenter is created here, before any view exists. showProgressBar(false) does nothing
     * at this point because progLayout is still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
        mPresenter = FindPresenter(this, findActivity)
        setupFilters()
        showProgressBar(false)
    }

    /**
     * Default state: a location search, every status and age filter approved, and all genders.
     */
    private fun setupFilters() {
        lastSearchType = FindPresenter.SearchType.LOCATION
        filterElement.setAllFiltersApprove()
        filterElement.currentGender = FilterElement.ALL_GENDER
    }

    /**
     * Registering in onStart means a sticky SendUsersToFragment posted earlier is delivered at
     * once to onUsersReceived.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop()
    }

    override fun getPresenter(): FindPresenter {
        return mPresenter
    }


    /**
     * Wires every view. It needs the application user and its coordinates to be non-null, since
     * the !! checks below throw otherwise.
     */
    override fun initView(layout: View) {

        val recyclerView = layout.findViewById<RecyclerView>(R.id.find_recycle)
        progLayout = layout.findViewById(R.id.progress_layout_find)
        canScrollMore = layout.findViewById(R.id.more_layout_find)
        showCanLoadMore(false)
        fullUsersList = ArrayList()
        layoutManager = GridLayoutManager(findActivity, 2)
        showProgressBar(false)

        val user = (activity?.application as FindApplication).user
        lat = user?.currentLatitude!!
        lng = user!!.currentLongitude

        offset = 0

        mSearch = layout.findViewById(R.id.search)
        mSearch.addTextChangedListener(this)

        isProgBusy = false
        // The drop-down is offered only once at least two characters are typed.
        mSearch.threshold = 2
        mPlaceholder = layout.findViewById(R.id.find_placeholder)

        // Starts empty; showAutoComplete replaces this adapter with a new one for each batch of
        // interest predictions.
        adapter = ArrayAdapter(activity!!, R.layout.auto_complete_text_cell, ArrayList<String>())
        mSearch.setAdapter(adapter)

        mSearch.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int,    id: Long) {
                // The drop-down may still list names from an earlier batch, so nothing is done
                // until predictions exist.
                if (autoCompletes.isNotEmpty()) {
                    fakeInputText = true
                    mSearch.clearFocus()
                    hideSoftKeyBoard()
                    userJustPick = true
                    // The drop-down may show only the suggestions its text filter kept, so the
                    // tapped one is found by its name.
                    val autoComplete = autoCompletes.first { it.name == parent.getItemAtPosition(position) }
                    lastText = autoComplete.name
                    lastInterestId = autoComplete.id

                    // Starts a new search that drops the old results; because lastInterestId is
                    // now set, it goes through the page-id query.
                    reSearchPeople(true)
                }
            }
        }

        mAdapter = FindAdapter(this)

        recyclerView.layoutManager = layoutManager

        recyclerView.addItemDecoration(GridItemSpacing(Utils.dpToPx(11f)))
        recyclerView.adapter = mAdapter
        // Checked whenever the scroll state changes. For example, 4 visible items from position 10
        // with 14 in total gives 14 >= 14, so checkUpdateNeeded runs.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val visibleItemCount = layoutManager.getChildCount()
                val totalItemCount = layoutManager.getItemCount()
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
                    checkUpdateNeeded()
                }
            }

        })

        val tabMen = layout.findViewById<ImageButton>(R.id.tab_men)
        // The tags are read by mOnTabClick as the gender choice.
        tabMen.tag = 1
        val tabWomen = layout.findViewById<ImageButton>(R.id.tab_women)
        tabWomen.tag = 2
        val tabAll = layout.findViewById<ImageButton>(R.id.tab_all)
        tabAll.tag = 0
        tabAll.isSelected = true

        tabMen.setOnClickListener(mOnTabClick)
        tabWomen.setOnClickListener(mOnTabClick)
        tabAll.setOnClickListener(mOnTabClick)

        mFilterIndicator = layout.findViewById(R.id.filter_indicator)
        // The indicator is one third of the screen wide, one third for each tab.
        mFilterIndicator.layoutParams.width = Utils.getScreenWidth() / 3

        mTabsContainer = layout.findViewById(R.id.filter_tabs)
        mCardFilterContainer = layout.findViewById(R.id.card_filter_container)

        mFilterLocationIcon = layout.findViewById(R.id.filter_location_icn)
        mFilterOptionsIcon = layout.findViewById(R.id.filter_options_icn)
        mFilterLocationIcon.setOnClickListener(this)
        mFilterOptionsIcon.setOnClickListener(this)

        mainLayout = layout.findViewById(R.id.find_fragment)

        // The cast requires the fragment's root layout to be a RelativeLayout.
        rootView = layout as RelativeLayout
        // Found in the activity's view tree rather than in this fragment's layout.
        fadeBackground = activity!!.findViewById(R.id.fadeBackground)

        pinLayout = layout.findViewById(R.id.pin_layout)
        // pinLayout is shown behind an open popup as a layer that closes the popup when tapped; it
        // stays hidden until then.
        pinLayout.visibility = View.GONE
        pinLayout.isClickable = false

        mRefreshLayout = layout.findViewById(R.id.swipeRefreshLayout)
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#106285"), Color.parseColor("#106285"),
                Color.parseColor("#106285"), Color.parseColor("#106285"))
        // When the result comes back with type REFRESH, onFindUsers clears the old list before
        // adding it.
        mRefreshLayout.setOnRefreshListener(object : PullRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mPresenter.findUsers(lat, lng)
            }
        })

        mClearBtn = layout.findViewById<ImageView>(R.id.clear_btn)
        mClearBtn.setOnClickListener(this)

    }


    // Loads the next page once the list is scrolled within 7 items of its end
    private fun checkUpdateNeeded() {

        // Looks 7 positions past the last visible item. For example, last visible 20 with 25 items
        // gives 27 > 25, so a page is loaded.
        val lookAheadPosition = layoutManager.findLastVisibleItemPosition() + 7

        if (lookAheadPosition > mAdapter!!.getItemCount()){
            // Stops a second request while one is pending, or within two seconds of the last
            // reply.
            if (canCall) {
                val application = activity!!.application as FindApplication
                if (application.user != null) {
                    canCall=false
                    // A picked place keeps its resolved coordinates; only current-location
                    // searches re-read the user's position.
                    if (currentLocation || locationName.isEmpty()) {
                        lat = (activity?.application as FindApplication).user?.currentLatitude!!
                        lng = (activity?.application as FindApplication).user?.currentLongitude!!
                    }
                    // Passing false keeps the list, so offset carries on from the number of users
                    // already held.
                    reSearchPeople(false)
                }
            }
        }

    }

    /**
     * The keyboard is hidden only when some view in the activity has focus.
     */
    private fun hideSoftKeyBoard() {
        val view = activity!!.currentFocus
        if (view != null) {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Runs only a scale animation on the hint and never changes its visibility itself.
     */
    private fun showCanLoadMore(show: Boolean) {
        if (show) {
            val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.sacale_up)
            canScrollMore.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.sacale_down)
            canScrollMore.startAnimation(animation)
        }
    }

    /**
     * Rebuilds the adapter from the full list, and shows the placeholder when no user passes the
     * filters.
     */
    private fun filter() {
        val filtered = filterResults(fullUsersList)
        mAdapter?.clear()
        mAdapter?.update(filtered)
        mAdapter?.notifyDataSetChanged()

        if (filtered.size == 0) {
            mPlaceholder.visibility = View.VISIBLE
        } else {
            mPlaceholder.visibility = View.GONE
        }

    }

    /**
     * Does nothing for the tab already selected. The old tab is found by mCurrentTab, so that
     * index is updated last.
     */
    private fun indicateTab(tabIndex: Int) {

        if (tabIndex == this.mCurrentTab) return

        val tabView = this.mTabsContainer.getChildAt(this.mCurrentTab)
        tabView.isSelected = false

        val newTabView = this.mTabsContainer.getChildAt(tabIndex)
        newTabView.isSelected = true

        animateIndicator(tabIndex)

        mCurrentTab = tabIndex
    }


    private fun animateIndicator(tabIndex: Int) {

        // Sets the right margin to a third of the screen width times the number of tabs to the
        // right. With 3 tabs on a 1080 px screen, index 0 gives 360 × 2 = 720 and index 2 gives 0.
        val to = Utils.getScreenWidth() / 3 * Math.abs(mTabsContainer.childCount - (tabIndex + 1))
        val params = mFilterIndicator.layoutParams as FrameLayout.LayoutParams

        // Animates from the current margin over 200 ms.
        val anim = ValueAnimator.ofInt(params.rightMargin, to)
        anim.duration = 200
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val params = mFilterIndicator.layoutParams as FrameLayout.LayoutParams
                params.rightMargin = animation.animatedValue as Int
                mFilterIndicator.requestLayout()
            }
        })

        anim.start()
    }


    /**
     * Builds a new popup view on each call, adds it to mainLayout against the right edge at half
     * the screen width, and shows pinLayout so that a tap outside closes it. On a 1080×1920
     * screen, the location window is 540×768 and the options window is 540×1371.
     */
    private fun openPopupWindow(view: View) {

        val display = activity?.windowManager?.defaultDisplay
        val mSize = Point()
        display?.getSize(mSize)
        val width = mSize.x
        val hight = mSize.y

        when (view.getId()) {

            R.id.filter_location_icn -> {
                locationFilterWindow = LocationFilterWindow(activity!!)
                locationFilterWindow?.setFilterListener(this)
                val filterBtnWidth = mFilterOptionsIcon.getWidth()
                val pw = width / 2
                val ph = (hight / 2.5).toInt()
                val layParams = RelativeLayout.LayoutParams(pw, ph)
                layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                // The right margin is 1.6 times the options icon's width.
                layParams.setMargins(0, 15, ((filterBtnWidth * 1.6).toInt()), 0)

                locationFilterWindow?.bringToFront()
                mainLayout.addView(locationFilterWindow, layParams)
                locationFilterWindow?.allocate()
                // A saved place name is handed back with false. Without one, an empty string and
                // true are passed, matching onCurrentLocationChecked, which clears locationName.
                if (locationName.isNotEmpty()) {
                    locationFilterWindow?.setLastLocationData(locationName, false, savedRangeBarDistance)
                } else {
                    locationFilterWindow?.setLastLocationData("", true, savedRangeBarDistance)
                }
                pinLayout.isClickable = true
                pinLayout.visibility = View.VISIBLE
                pinLayout.setOnClickListener(object   : View.OnClickListener {
                    override fun onClick(v: View) {
                        removeLocationDialog()
                    }
                })

            }
            R.id.filter_options_icn -> {
                ageStatusFilterWindow = AgeStatusFilterWindow(activity!!)
                val pw = width / 2
                val ph = (hight / 1.4).toInt()
                val layParams = RelativeLayout.LayoutParams(pw, ph)
                layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                layParams.setMargins(0, 15, 18, 0)

                ageStatusFilterWindow?.bringToFront()
                mainLayout.addView(ageStatusFilterWindow, layParams)
                // The window gets filterElement and this fragment as its listener; its edited
                // element is copied back on removeLocationDialog or onDismiss.
                ageStatusFilterWindow?.allocate(filterElement, this)

                pinLayout.isClickable = true
                pinLayout.visibility = View.VISIBLE
                pinLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        removeLocationDialog()
                    }
                })
            }
        }
    }


    /**
     * Runs on the main thread. The sticky event is removed after use so it is not delivered again
     * at the next onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onUsersReceived(event: SendUsersToFragment){
        addUserResultsToFullList(event.users)
        mAdapter?.clear()
        mAdapter?.update(filterResults(fullUsersList))
        mAdapter?.notifyDataSetChanged()
        EventBus.getDefault().removeStickyEvent(SendUsersToFragment::class.java)
    }

    /**
     * Inserts or updates the users by primary key in one transaction, then closes the Realm
     * instance.
     */
    private fun saveUsersToDB(users: ArrayList<ApiUser>) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.copyToRealmOrUpdate(users)
        }
        realm.close()
    }

    /**
     * Every batch is saved, even an empty one, but only a non-empty batch grows the list and moves
     * offset to the new size.
     */
    private fun addUserResultsToFullList(userResults: ArrayList<ApiUser>) {
        saveUsersToDB(userResults)
        if (!userResults.isEmpty()) {
            fullUsersList.addAll(userResults);
            offset = fullUsersList.size
        }
    }

    /**
     * Runs the users through age, relationship status, distance, orientation and gender in that
     * order, keeping the original order.
     */
    private fun filterResults(users: ArrayList<ApiUser>): ArrayList<ApiUser> {

        val currentFiltersList = filterElement.currentFiltersList
        val filt_greater = ArrayList<ApiUser>()
        users.indices.forEach {
            val localAge = users[it].age
            if (localAge != null) {
                // The lower age is inclusive and the upper is exclusive; with 18 to 30, age 18 is
                // kept and 30 is dropped. A user with a null age is always dropped.
                if ((localAge >= filterElement.getFromAge()) && (localAge < filterElement.getToAge())) {
                    filt_greater.add(users[it])
                }
            }
        }


        val ageFilterList = ArrayList<ApiUser>()
        val ageFilterSize = filt_greater.size

        for (j in 0 until ageFilterSize) {
            var i = 0
            // A user is kept when their status equals any entry of currentFiltersList; an empty
            // list drops everyone.
            while (i < currentFiltersList.size) {
                val user_relationship_status = filt_greater[j].relationship_status
                val currentFilter: Int? = currentFiltersList[i]
                if (currentFilter != null && user_relationship_status == currentFilter) {
                    ageFilterList.add(filt_greater[j])
                    break
                }
                i++
            }
        }

        val filterDistanceList = ArrayList<ApiUser>()
        ageFilterList.indices.forEach {

            // Distance is truncated before the strict comparison. With a limit of 50, 49.9 becomes
            // 49 and is kept, while 50.2 becomes 50 and is dropped; a null distance is dropped.
            if (savedRangeBarDistance<1000){
                var distance: Float? = ageFilterList[it].distance
                if (distance != null) {
                    if (distance.toInt() < savedRangeBarDistance) {
                        filterDistanceList.add(ageFilterList[it])
                    }
                }
            }else {
                filterDistanceList.add(ageFilterList[it])
            }
        }


        var filterOrientation = ArrayList<ApiUser>();

        // ALL_GENDER here means no orientation filter.
        if (filterElement.interesentedIn != FilterElement.ALL_GENDER) {
            val intrest = filterElement.interesentedIn
            filterDistanceList.forEach {
                if (it.intrested_in == intrest) {
                    filterOrientation.add(it)
                }
            }
        } else {
        filterOrientation.addAll(filterDistanceList)
        }

        var genderList = ArrayList<ApiUser>()
        if (filterElement.currentGender != FilterElement.ALL_GENDER) {
            val gender = filterElement.currentGender
            for (it in 0 until filterOrientation.size) {
                if (filterOrientation[it].gender == gender)
                    genderList.add(filterOrientation[it])
            }
        } else {
            genderList.addAll(filterOrientation)
        }


        return (genderList)
    }

    /**
     * A REFRESH result replaces the list; every other type is appended. Paging reopens two seconds
     * later.
     */
    override fun onFindUsers(users: ArrayList<ApiUser>, searchType: FindPresenter.SearchType) {
        showCanLoadMore(true)
        if (searchType == FindPresenter.SearchType.REFRESH) resetUsersList()
        mRefreshLayout.setRefreshing(false)
        addUserResultsToFullList(users)
        this.filter()
        lastSearchType = searchType
        handler?.postDelayed(Runnable {
            canCall=true
        }, SCROLL_REFRESH_TIME_OUT.toLong())
        showProgressBar(false)
    }


    override fun onFindUsersError(msg: String?) {
        if (msg != null) {
            Log.e("onFindUsersError", msg)
        }
        // As after a result, a failed request lets the next page go after the delay, and the
        // spinners it started stop.
        handler?.postDelayed(Runnable {
            canCall=true
        }, SCROLL_REFRESH_TIME_OUT.toLong())
        mRefreshLayout.setRefreshing(false)
        showProgressBar(false)
    }

    /**
     * Opens ChatActivity without a user id, unlike onTalkSelected.
     */
    override fun onGetMessages() {
        startActivity(Intent(activity, ChatActivity::class.java))
    }

    override fun onGetMessagesError(msg: String?) {

    }

    /**
     * The coordinates arrive as strings, and toFloat throws on text that is not a number. A fresh
     * search with a cleared list follows.
     */
    override fun setLocationLatLng(lat: String, lng: String) {
        this.lat = lat.toFloat()
        this.lng = lng.toFloat()
        reSearchPeople(true)
    }


    /**
     * Requires a non-null user_id. Because this fragment is the target and the blockable listener,
     * blocking in the dialog reaches onUserBlocked.
     */
    override fun onFindSelected(user: ApiUser) {

        otherProfileDialogFragment =
            OtherProfileDialogFragment.newInstance(user.user_id!!, amount, true);
        otherProfileDialogFragment?.setBlockableInterface(this);
        otherProfileDialogFragment?.setTargetFragment(this, 0);
        otherProfileDialogFragment?.show(activity!!.supportFragmentManager, "TAG");
    }

    override fun onTalkSelected(user: ApiUser) {
        val intent = Intent(activity, ChatActivity::class.java)
        intent.putExtra(ChatActivity.USER_ID, user.user_id)
        startActivity(intent)
        // Closes the profile dialog if one was opened from this fragment.
        otherProfileDialogFragment?.dismiss()
    }

    override fun onBack() {
        removeLocationDialog()
    }

    /**
     * Returning false leaves the back press unhandled here.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Removes at most one popup per call, the location window first. The options window's element
     * is kept, but the list is not filtered again here.
     */
    private fun removeLocationDialog() {

        pinLayout.visibility= View.GONE
        pinLayout.isClickable = false
        hideSoftKeyBoard()

        if (locationFilterWindow != null) {
            mainLayout.removeView(locationFilterWindow)
            locationFilterWindow = null
        } else if (ageStatusFilterWindow != null) {
            filterElement = ageStatusFilterWindow!!.filterElement
            mainLayout.removeView(ageStatusFilterWindow)
            ageStatusFilterWindow = null
        }
    }

    /**
     * Unchecking does nothing; checking switches back to the user's own coordinates and searches
     * again from the start.
     */
    override fun onCurrentLocationChecked(checked: Boolean) {
        if (checked){
            currentLocation = checked
            lat = (activity?.application as FindApplication).user!!.currentLatitude
            lng = (activity?.application as FindApplication).user!!.currentLongitude
            locationName = ""
            resetUsersList()
            reSearchPeople(true)
            removeLocationDialog()
        }
    }

    /**
     * Clears the list and asks the presenter to resolve the place id; no search is started in this
     * method.
     */
    override fun onLocationEntered(location: AutoComplete) {
        locationName = location.name
        currentLocation = false
        resetUsersList()
        mPresenter.getLocationByPlaceId(location.id)
        hideSoftKeyBoard()
        removeLocationDialog()
    }

    override fun onTextTyped(location: String) {
        mPresenter.autoSearchLocation(location)
    }


    /**
     * Handles only the options window's tag, keeping its edited filter element.
     */
    override fun onDismiss(tag: Int) {
        if (tag == AgeStatusFilterWindow.DIALOG_TAG) {
            filterElement = ageStatusFilterWindow!!.filterElement
            mainLayout.removeView(ageStatusFilterWindow)
            ageStatusFilterWindow = null
        }
    }

    /**
     * The new range is used both in the request and in the local distance step.
     */
    override fun onDistanceChanged(distance: Int) {
        savedRangeBarDistance = distance
        removeLocationDialog()
        reSearchPeople(true)
    }


    /**
     * Filters using this fragment's filterElement field, not the argument.
     */
    override fun filterByElement(filterElement: FilterElement) {
        this.filter()
    }

    /**
     * With deleteOldFullList true, offset is 0. With false, it is the count already held; for
     * example, 40 held users ask for results from 40, unless the search type changed.
     */
    private fun reSearchPeople(deleteOldFullList: Boolean) {
        showCanLoadMore(false)
        if (deleteOldFullList) resetUsersList()

        if (lastInterestId.isNotEmpty()) {
            resetUsersList(FindPresenter.SearchType.BY_PAGE_ID)
            // offset is read after resetUsersList, so it is 0 for a new search or when the search
            // type just changed, and otherwise (the next page) the count of users already held.
            mPresenter.findUsersByLocationAndPageId(savedRangeBarDistance, lat, lng, lastInterestId, offset)
        } else {
            resetUsersList(FindPresenter.SearchType.LOCATION)
            mPresenter.findUsersByLocation(savedRangeBarDistance, lat, lng, offset)
        }

        // Posted, so the progress bar is shown after the current call returns.
        handler?.post(Runnable {
            showProgressBar(true)
        })
    }

    // Starts the list over only when the kind of search changed
    private fun resetUsersList(currentSearchType: FindPresenter.SearchType) {
        // Compared with the type of the last search that returned, so the next page of the same
        // kind keeps its list.
        if (lastSearchType != currentSearchType) {
            fullUsersList.clear()
            offset = 0
        }
    }

    private fun resetUsersList() {
        fullUsersList.clear()
        offset = 0
    }

    /**
     * While an expand or collapse is running (three times EXPAND_COLLAPSE_TIME), a new call waits
     * that long, clears the flag and tries again. Nothing happens while progLayout is null.
     */
    private fun showProgressBar(show: Boolean) {
        if (isProgBusy) {
            handler?.postDelayed(Runnable {
                isProgBusy = false
                showProgressBar(show)
            }, (Utils.EXPAND_COLLAPSE_TIME * 3).toLong())
        } else if (progLayout != null) {
            Utils.expandOrCollapse(progLayout!!, show)
            isProgBusy = true
            handler?.postDelayed(Runnable {
                isProgBusy = false
            }, (Utils.EXPAND_COLLAPSE_TIME * 3).toLong())
        }
    }

    /**
     * Removes the user by id from the full list so that re-filtering cannot bring them back, then
     * from the adapter.
     */
    override fun onUserBlocked(user: ApiUser) {
        fullUsersList.removeAll { it.user_id == user.user_id }
        mAdapter?.remove(user)
    }

    override fun onClick(view: View) {
        // The icons are found again in the fragment's view and compared by reference; both go to
        // openPopupWindow.
        if (view == this.view!!.findViewById<AppCompatImageView>(R.id.filter_location_icn)) {
            openPopupWindow(view);
        } else if (view == this.view!!.findViewById<AppCompatImageView>(R.id.filter_options_icn)) {
            openPopupWindow(view);
        } else if (view == mClearBtn) {
            clear()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only typed, non-empty text that differs from the last text counts. Going from "yog" to
        // "yoga" asks for suggestions; going back to "yog" asks again and drops the picked
        // interest id. Any other case resets fakeInputText and hides the clear button.
        if (s.toString().length > 0 && !fakeInputText && s.toString() != lastText) {
            mClearBtn.visibility = View.VISIBLE
            if (s.toString().length < lastText.length) {
                mPresenter.autoSearchInterests(s.toString())
                lastInterestId = ""
            } else if (s.toString().length > lastText.length && !userJustPick) {
                mPresenter.autoSearchInterests(s.toString())
            } else {
                userJustPick = false
            }
        } else {
            fakeInputText = false
            mClearBtn.visibility = View.INVISIBLE
        }
        // Always updated, so the next change compares against this text.
        lastText = s.toString()
    }

    /**
     * An empty prediction list is ignored, so earlier suggestions stay. Type 0 fills the search
     * field with a new adapter and opens its drop-down; type 1 goes to the location popup on the
     * UI thread, but only while that popup is open.
     */
    override fun showAutoComplete(type: Int, predictions: ArrayList<AutoComplete>) {
        if (predictions.isNotEmpty()) {
            autoCompletes = predictions
            when (type) {
                0 -> {
                    val newAutoComplete = ArrayList<String>()
                    for (i in 0 until autoCompletes.size) {
                        newAutoComplete.add(autoCompletes[i].name)
                    }
                    adapter = ArrayAdapter(activity!!, R.layout.auto_complete_text_cell, newAutoComplete)
                    mSearch.setAdapter(adapter)
                    mSearch.showDropDown()
                }
                1 -> {
                    activity?.runOnUiThread(Runnable {
                        if (locationFilterWindow != null) {
                            locationFilterWindow?.setStringsForAutoComplete(autoCompletes)
                        }

                    })
                }
            }
        }
    }


    override fun afterTextChanged(s: Editable?) {
    }


    /**
     * Requires the host activity to be a BaseActivity.
     */
    override fun handleError(ex: Throwable?) {
        (activity as BaseActivity).handleError(ex)
    }

    /**
     * Empties the field, which hides the clear button through onTextChanged, drops the interest,
     * and runs a new location search from the start.
     */
    private fun clear() {
        mSearch.text.clear()
        lastInterestId = ""
        reSearchPeople(true)
    }


    /**
     * True only while the location popup is open; the options popup is not counted.
     */
    fun isLocationVisible(): Boolean {
        return locationFilterWindow != null
    }

}
