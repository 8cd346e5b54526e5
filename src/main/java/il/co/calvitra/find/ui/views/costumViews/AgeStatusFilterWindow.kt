/*
 * Implements a filter panel view for choosing which gender a user is interested in, any of ten
 * relationship statuses, and an age range, and mirrors every choice into a shared FilterElement.
 * The host must call allocate first: it inflates the layout, binds the child views, loads the
 * initial state from the FilterElement and only then attaches listeners. User changes arrive in
 * onCheckedChanged and onRangeChangeListener, which update the FilterElement and pass it to
 * FilterListener.filterByElement; tapping the icon area calls onDismiss. The "all" boxes and the
 * individual boxes are kept mutually exclusive by changing checkboxes in code while short-lived
 * flags tell the nested callbacks to skip their usual handling.
 */
package il.co.calvitra.find.ui.views.costumViews

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.appyvet.rangebar.IRangeBarFormatter
import com.appyvet.rangebar.RangeBar
import il.co.calvitra.find.R
import java.text.DecimalFormatSymbols

/**
 * Acts as its own listener for every checkbox, the range bar and the icon area, so all events
 * arrive in the three override methods below.
 */
class AgeStatusFilterWindow : LinearLayout, CompoundButton.OnCheckedChangeListener,
    RangeBar.OnRangeBarChangeListener,
    View.OnClickListener {

    companion object {
        /**
         * Passed to FilterListener.onDismiss to identify this panel; the setter is private and
         * nothing in this class reassigns it, so it stays 1.
         */
        var DIALOG_TAG: Int = 1
            private set
    }

    private lateinit var iconLayout: RelativeLayout
    private lateinit var allUsersInterested: CheckBox
    private lateinit var mAgeResultsText: TextView
    private lateinit var male: CheckBox
    private lateinit var female: CheckBox
    private lateinit var singleBox: CheckBox
    private lateinit var inRelationshipBox: CheckBox
    private lateinit var engagedBox: CheckBox
    private lateinit var marriedBox: CheckBox
    private lateinit var inCivilUnionBox: CheckBox
    private lateinit var inDomesticBox: CheckBox
    private lateinit var itsComplicBox: CheckBox
    private lateinit var separatedBox: CheckBox
    private lateinit var divorcedBox: CheckBox
    private lateinit var widowBox: CheckBox
    private lateinit var allUsersRelation: CheckBox
    private lateinit var ageBar: RangeBar
    /**
     * Holds the filter state being edited; it is set by init through allocate and read or written
     * by every callback, so allocate must run before anything else.
     */
    lateinit var filterElement: FilterElement

    /**
     * Bounds used by onRangeChangeListener: a right pin above MAX_AGE is stored as 100, meaning no
     * upper limit.
     */
    private val MAX_AGE = 99f
    private val MIN_AGE = 12f

    private val savedRangeBarDistance = 1000

    /**
     * Receives the updated FilterElement after changes and the dismiss request; it is null until
     * allocate, and the ?. calls skip notification while it is null.
     */
    private var filterListener: FilterListener? = null

    // Set briefly while checkboxes are changed programmatically, so the resulting callbacks are ignored
    private var genderFakeCheck: Boolean = false
    /**
     * Unlike relationFakeCheck, this flag does not stop the handlers; it only stops
     * onCheckedChanged from writing the tapped box's own status flag.
     */
    private var allRelationFakeCheck: Boolean = false
    private var relationFakeCheck: Boolean = false

    /**
     * None of the constructors inflates or binds views; allocate does that.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * "All" applies only when every status flag, widow included, is set.
     */
    private fun isAllUsersRelationStatus(): Boolean {
        return (filterElement.isDivorcedBool()
                && filterElement.isWidowBool()
                && filterElement.isEngegedBool()
                && filterElement.isSingleBool()
                && filterElement.isInRelationshipBool()
                && filterElement.isItsCompBool()
                && filterElement.isSeparatedBool()
                && filterElement.isMarriedBool()
                && filterElement.isInCivilUnionBool()
                && filterElement.isInDomesticBool())
    }

    /**
     * Relation and gender boxes are set before setupViewsListeners attaches listeners, so those
     * programmatic isChecked changes trigger no callbacks and write nothing back into the
     * FilterElement.
     */
    private fun init(filterElement: FilterElement) {
        this.filterElement = filterElement
        setupRelationStatus()
        setupInterestedGender()
        setupViewsListeners()
        setupRangeBar()
    }

    private fun setupRangeBar() {
        // Places the pins at the stored ages; the formatter below shows the value 100 as the
        // locale's infinity symbol, matching the 100 that onRangeChangeListener stores for no
        // upper limit.
        ageBar.setRangePinsByValue(filterElement.getFromAge(), filterElement.getToAge())
        ageBar.setFormatter(IRangeBarFormatter { value ->
            var resultValue = value
            if (resultValue == "100") {
                resultValue = DecimalFormatSymbols.getInstance().infinity
            }
            resultValue
        })
    }

    private fun setupViewsListeners() {
        allUsersInterested.setOnCheckedChangeListener(this)
        male.setOnCheckedChangeListener(this)
        female.setOnCheckedChangeListener(this)
        singleBox.setOnCheckedChangeListener(this)
        inRelationshipBox.setOnCheckedChangeListener(this)
        engagedBox.setOnCheckedChangeListener(this)
        marriedBox.setOnCheckedChangeListener(this)
        inCivilUnionBox.setOnCheckedChangeListener(this)
        inDomesticBox.setOnCheckedChangeListener(this)
        itsComplicBox.setOnCheckedChangeListener(this)
        separatedBox.setOnCheckedChangeListener(this)
        divorcedBox.setOnCheckedChangeListener(this)
        widowBox.setOnCheckedChangeListener(this)
        allUsersRelation.setOnCheckedChangeListener(this)
        ageBar.setOnRangeBarChangeListener(this)
        iconLayout.setOnClickListener(this)
    }

    /**
     * Maps the stored gender code onto the three boxes; for ALL only the "all" box is checked, not
     * male and female. A code matching none of the three constants leaves every box unchanged.
     */
    private fun setupInterestedGender() {
        val interesentedIn = filterElement.interesentedIn
        if (interesentedIn == FilterElement.ALL_GENDER) {
            male.isChecked = false
            female.isChecked = false
            allUsersInterested.isChecked = true
        } else if (interesentedIn == FilterElement.MALE_GENDER) {
            male.isChecked = true
            female.isChecked = false
            allUsersInterested.isChecked = false
        } else if (interesentedIn == FilterElement.FEMALE_GENDER) {
            female.isChecked = true
            male.isChecked = false
            allUsersInterested.isChecked = false
        }
    }

    private fun setupRelationStatus() {
        // When "all" applies only that box is checked; otherwise each status code from the current
        // filter list checks one box and other codes are ignored.
        if (isAllUsersRelationStatus()) {
            allUsersRelation.isChecked = true
        } else {
            var i = 0
            val size = filterElement.currentFiltersList.size
            while (i < size) {
                when (filterElement.currentFiltersList[i]) {
                    FilterElement.single -> singleBox.isChecked = true
                    FilterElement.inARelationship -> inRelationshipBox.isChecked = true
                    FilterElement.engeged -> engagedBox.isChecked = true
                    FilterElement.married -> marriedBox.isChecked = true
                    FilterElement.inACivilUnion -> inCivilUnionBox.isChecked = true
                    FilterElement.inADomestic -> inDomesticBox.isChecked = true
                    FilterElement.itsComp -> itsComplicBox.isChecked = true
                    FilterElement.separated -> separatedBox.isChecked = true
                    FilterElement.divorced -> divorcedBox.isChecked = true
                    FilterElement.widowed -> widowBox.isChecked = true
                }
                i++
            }
        }
    }


    /**
     * Must run once before the panel is used: inflating with this as the parent attaches the
     * layout directly to this LinearLayout, and every lateinit view field is bound before init
     * reads it.
     */
    fun allocate(filterElement: FilterElement, filterListener: FilterListener) {
        val root = View.inflate(context, R.layout.options_filter, this)
        this.filterListener = filterListener
        allUsersInterested = root.findViewById(R.id.interested_all_users_checkbox) as CheckBox
        male = root.findViewById(R.id.male_checkbox) as CheckBox
        female = root.findViewById(R.id.female_checkbox) as CheckBox
        iconLayout = root.findViewById(R.id.icon_layout) as RelativeLayout
        singleBox = root.findViewById(R.id.single_checkbox) as CheckBox
        inRelationshipBox = root.findViewById(R.id.in_a_relationship_checkbox) as CheckBox
        engagedBox = root.findViewById(R.id.engaged_checkbox) as CheckBox
        marriedBox = root.findViewById(R.id.married_checkbox) as CheckBox
        inCivilUnionBox = root.findViewById(R.id.in_a_civil_union_checkbox) as CheckBox
        inDomesticBox = root.findViewById(R.id.in_a_domestic_partnership_checkbox) as CheckBox
        itsComplicBox = root.findViewById(R.id.its_complicated_checkbox) as CheckBox
        separatedBox = root.findViewById(R.id.saparated_checkbox) as CheckBox
        divorcedBox = root.findViewById(R.id.divorced_checkbox) as CheckBox
        widowBox = root.findViewById(R.id.widowed_checkbox) as CheckBox
        allUsersRelation = root.findViewById(R.id.relationship_all_users_checkbox) as CheckBox
        ageBar = root.findViewById(R.id.age_seek_bar) as RangeBar
        mAgeResultsText = root.findViewById(R.id.age_result_text) as TextView
        init(filterElement)
    }


    @SuppressLint("SetTextI18n")
    override fun onRangeChangeListener(
        rangeBar: RangeBar,
        leftPinIndex: Int,
        rightPinIndex: Int,
        leftPinValue: String,
        rightPinValue: String
    ) {
        // Pin values arrive as strings and are parsed to Float. Example: pins at 12 and 100 give
        // leftValue 13 after the clamp below and rightValue 100.
        var rightValue: Float = rightPinValue.toFloat()
        var leftValue: Float = leftPinValue.toFloat()
        // Only the stored value is raised to 13 on the general path; the bar itself is not moved
        // there.
        if (leftValue < 13)
            leftValue = 13f
        // A right pin above MAX_AGE (99) means no upper limit and is stored as 100.
        if (rightValue > MAX_AGE)
            rightValue = 100f
        // With rightValue at most 100 this is never true, since 100 is not greater than MAX_AGE
        // + 1 (100).
        if (rightValue > MAX_AGE + 1) {
            ageBar.setRangePinsByValue(leftValue.toInt().toFloat(), MAX_AGE)
            filterElement.setFromAge(leftValue)
            filterElement.setToAge(MAX_AGE)
            return
        }
        if (leftValue == MIN_AGE) {
            ageBar.setRangePinsByValue(MIN_AGE, rightValue.toInt().toFloat())
            filterElement.setFromAge(MIN_AGE)
            filterElement.setToAge(rightValue)
            return
        }
        // General path: store both ends, refresh the summary text and notify the listener; the
        // early-return branches above return before the text update and the notification.
        filterElement.setFromAge(leftValue)
        filterElement.setToAge(rightValue)

        // Example: left pin 25, right pin 40 reads "25 - 40"; a right pin of 100 reads "25 - "
        // followed by the no_limit string.
        val toAgeStr= rightValue.toInt()
        // MAX_AGE + 1 is 100, the value stored for no upper limit.
        if (toAgeStr == (MAX_AGE + 1).toInt()) {
            mAgeResultsText.text = leftValue.toInt().toString() + " - " + context.getString(R.string.no_limit)
        } else {
            mAgeResultsText.text =
                leftValue.toInt().toString() + " - " + toAgeStr
        }
        this.filterListener?.filterByElement(this.filterElement)
    }


    /**
     * Each relation box first runs handleRelationFilterClick, which may change other boxes and so
     * re-enter this method synchronously, then writes its own flag unless allRelationFakeCheck was
     * raised during that handling. Gender boxes go to handleInterestedFilterClick and the relation
     * "all" box to handleAllUserRelationClick.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.divorced_checkbox -> {
                handleRelationFilterClick(isChecked)
                // Skipped when the box just unchecked was the last checked status:
                // clickOnAllUsersIfAllCheckboxesAreEmpty has then switched to "all" and set every
                // flag true, and writing false here would undo one of them.
                if (!allRelationFakeCheck) {
                    filterElement.setDivorcedBool(isChecked)
                }
            }
            R.id.engaged_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setEngagedBool(isChecked)
                }
            }
            R.id.female_checkbox -> handleInterestedFilterClick(
                isChecked,
                FilterElement.FEMALE_GENDER
            )
            R.id.in_a_civil_union_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setInCivilUnionBool(isChecked)
                }
            }
            R.id.in_a_domestic_partnership_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setInDomesticBool(isChecked)
                }
            }
            R.id.in_a_relationship_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setInRelationshipBool(isChecked)
                }
            }
            R.id.interested_all_users_checkbox -> handleInterestedFilterClick(
                isChecked,
                FilterElement.ALL_GENDER
            )
            R.id.its_complicated_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setItsCompBool(isChecked)
                }
            }
            R.id.male_checkbox -> handleInterestedFilterClick(
                isChecked,
                FilterElement.MALE_GENDER
            )
            R.id.married_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setMarriedBool(isChecked)
                }
            }
            R.id.relationship_all_users_checkbox -> handleAllUserRelationClick(isChecked)
            R.id.saparated_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setSeparatedBool(isChecked)
                }
            }
            R.id.single_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setSingleBool(isChecked)
                }
            }
            R.id.widowed_checkbox -> {
                handleRelationFilterClick(isChecked)
                if (!allRelationFakeCheck) {
                    filterElement.setWidowBool(isChecked)
                }
            }
        }
        // Runs after every checkbox change, including those made in code during nested callbacks,
        // so a single tap can reach filterByElement several times; the handlers may also notify on
        // their own.
        this.filterListener?.filterByElement(this.filterElement)
    }

    /**
     * Keeps the gender boxes consistent with interesentedIn. Example: from ALL with only "all"
     * checked, checking male unchecks "all" and sets MALE; unchecking male then returns to ALL
     * with only "all" checked.
     */
    private fun handleInterestedFilterClick(
        isChecked: Boolean,
        genderPressed: Int
    ) {
        // Ignores the callbacks caused by box changes this method makes itself, which arrive
        // synchronously while genderFakeCheck is true.
        if (!genderFakeCheck) {
            if (!isChecked) {
                // Unchecking "all" checks both male and female while keeping ALL, so the
                // both-checked state also stands for all genders.
                if (genderPressed == FilterElement.ALL_GENDER) {
                    useGenderFakeCheck()
                    female.isChecked = true
                    male.isChecked = true
                    filterElement.interesentedIn = FilterElement.ALL_GENDER
                } else {
                    // From the both-checked ALL state, unchecking one gender leaves the other:
                    // unchecking male gives FEMALE, unchecking female gives MALE.
                    if (genderPressed == FilterElement.MALE_GENDER && filterElement.interesentedIn == FilterElement.ALL_GENDER) {
                        filterElement.interesentedIn = FilterElement.FEMALE_GENDER
                        filterListener?.filterByElement(filterElement)
                        return
                    } else if (genderPressed == FilterElement.FEMALE_GENDER && filterElement.interesentedIn == FilterElement.ALL_GENDER) {
                        filterElement.interesentedIn = FilterElement.MALE_GENDER
                        filterListener?.filterByElement(filterElement)
                        return
                    }
                    // Unchecking the only selected gender falls back to ALL and re-checks the
                    // "all" box.
                    filterElement.interesentedIn = FilterElement.ALL_GENDER
                    useGenderFakeCheck()
                    allUsersInterested.isChecked = true
                }
            } else if ((genderPressed == FilterElement.MALE_GENDER || genderPressed == FilterElement.FEMALE_GENDER) && filterElement.interesentedIn == FilterElement.ALL_GENDER) {
                useGenderFakeCheck()
                allUsersInterested.isChecked = false
                if (genderPressed == FilterElement.MALE_GENDER) {
                    filterElement.interesentedIn = FilterElement.MALE_GENDER
                    male.isChecked = true
                } else {
                    filterElement.interesentedIn = FilterElement.FEMALE_GENDER
                    female.isChecked = true
                }
                filterListener?.filterByElement(filterElement)
                return
            } else {
                useGenderFakeCheck()
                if (genderPressed == FilterElement.MALE_GENDER) {
                    filterElement.interesentedIn = FilterElement.ALL_GENDER
                    male.isChecked = false
                    female.isChecked = false
                    allUsersInterested.isChecked = true
                } else {
                    filterElement.interesentedIn = FilterElement.ALL_GENDER
                    female.isChecked = false
                    male.isChecked = false
                    allUsersInterested.isChecked = true
                }
            }
            filterListener?.filterByElement(filterElement)
        }
    }

    /**
     * Handles the side effects of a status box change; the caller then writes the tapped box's own
     * flag. Ignored while relationFakeCheck is set, which covers the boxes this class changes in
     * code.
     */
    private fun handleRelationFilterClick(isChecked: Boolean) {
        if (!relationFakeCheck) {
            if (!isChecked) {
                clickOnAllUsersIfAllCheckboxesAreEmpty()
            } else {
                // Checking the tenth status collapses the selection into "all". The fake flag
                // keeps the nested box callbacks out of this method, but onCheckedChanged still
                // writes false into each status flag as its box is unchecked, so all ten flags are
                // set true again afterwards.
                if (singleBox.isChecked
                    && inRelationshipBox.isChecked
                    && engagedBox.isChecked
                    && marriedBox.isChecked
                    && inCivilUnionBox.isChecked
                    && inDomesticBox.isChecked
                    && itsComplicBox.isChecked
                    && separatedBox.isChecked
                    && divorcedBox.isChecked
                    && widowBox.isChecked
                ) {
                    useRelationFakeCheck()
                    allUsersRelation.isChecked = true
                    singleBox.isChecked = false
                    inRelationshipBox.isChecked = false
                    engagedBox.isChecked = false
                    marriedBox.isChecked = false
                    inCivilUnionBox.isChecked = false
                    inDomesticBox.isChecked = false
                    itsComplicBox.isChecked = false
                    separatedBox.isChecked = false
                    divorcedBox.isChecked = false
                    widowBox.isChecked = false
                    filterElement.setSingleBool(true)
                    filterElement.setInRelationshipBool(true)
                    filterElement.setEngagedBool(true)
                    filterElement.setMarriedBool(true)
                    filterElement.setInCivilUnionBool(true)
                    filterElement.setInDomesticBool(true)
                    filterElement.setItsCompBool(true)
                    filterElement.setSeparatedBool(true)
                    filterElement.setDivorcedBool(true)
                    filterElement.setWidowBool(true)
                } else if (allUsersRelation.isChecked) {
                    useRelationFakeCheck()
                    setAllCheckRelationStatus(false)
                    allUsersRelation.isChecked = false
                }
            }
            filterListener?.filterByElement(filterElement)
        }
    }

    /**
     * Writes the same value into all ten status flags without touching any checkbox.
     */
    private fun setAllCheckRelationStatus(checked: Boolean) {
        filterElement.setSingleBool(checked)
        filterElement.setInRelationshipBool(checked)
        filterElement.setEngagedBool(checked)
        filterElement.setMarriedBool(checked)
        filterElement.setInCivilUnionBool(checked)
        filterElement.setInDomesticBool(checked)
        filterElement.setItsCompBool(checked)
        filterElement.setSeparatedBool(checked)
        filterElement.setDivorcedBool(checked)
        filterElement.setWidowBool(checked)
    }

    /**
     * Unchecking the last selected status falls back to "all". relationFakeCheck is raised before
     * checking the "all" box so handleAllUserRelationClick takes its fake path and sets every flag
     * true; allRelationFakeCheck is raised after it, so the caller skips writing false for the box
     * just unchecked.
     */
    private fun clickOnAllUsersIfAllCheckboxesAreEmpty() {
        if (!singleBox.isChecked
            && !inRelationshipBox.isChecked
            && !engagedBox.isChecked
            && !marriedBox.isChecked
            && !inCivilUnionBox.isChecked
            && !inDomesticBox.isChecked
            && !itsComplicBox.isChecked
            && !separatedBox.isChecked
            && !divorcedBox.isChecked
            && !widowBox.isChecked
        ) {
            useRelationFakeCheck()
            allUsersRelation.isChecked = true
            useAllRelationFakeCheck()
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so the flag is cleared about 100 ms later on
     * that thread; a relation box changed within that window also leaves its own flag unwritten.
     */
    private fun useAllRelationFakeCheck() {
        allRelationFakeCheck = true
        Handler().postDelayed({ allRelationFakeCheck = false }, 100)
    }

    /**
     * Reacts to the relation "all" box. A user check clears the ten boxes and sets every flag
     * true; a user uncheck checks all ten boxes, and their nested onCheckedChanged calls set each
     * flag true. When reached with relationFakeCheck set, only a check has an effect, setting
     * every flag true.
     */
    private fun handleAllUserRelationClick(isChecked: Boolean) {
        if (!relationFakeCheck) {
            if (isChecked) {
                // These unchecks run without a fake flag, so each goes through
                // handleRelationFilterClick and onCheckedChanged and may write false into its
                // flag; the assignments below set all ten back to true.
                singleBox.isChecked = false
                inRelationshipBox.isChecked = false
                engagedBox.isChecked = false
                marriedBox.isChecked = false
                inCivilUnionBox.isChecked = false
                inDomesticBox.isChecked = false
                itsComplicBox.isChecked = false
                separatedBox.isChecked = false
                divorcedBox.isChecked = false
                widowBox.isChecked = false
                filterElement.setSingleBool(true)
                filterElement.setInRelationshipBool(true)
                filterElement.setEngagedBool(true)
                filterElement.setMarriedBool(true)
                filterElement.setInCivilUnionBool(true)
                filterElement.setInDomesticBool(true)
                filterElement.setItsCompBool(true)
                filterElement.setSeparatedBool(true)
                filterElement.setDivorcedBool(true)
                filterElement.setWidowBool(true)
            } else {
                useRelationFakeCheck()
                singleBox.isChecked = true
                inRelationshipBox.isChecked = true
                engagedBox.isChecked = true
                marriedBox.isChecked = true
                inCivilUnionBox.isChecked = true
                inDomesticBox.isChecked = true
                itsComplicBox.isChecked = true
                separatedBox.isChecked = true
                divorcedBox.isChecked = true
                widowBox.isChecked = true
            }
        } else if (isChecked) {
            filterElement.setSingleBool(true)
            filterElement.setInRelationshipBool(true)
            filterElement.setEngagedBool(true)
            filterElement.setMarriedBool(true)
            filterElement.setInCivilUnionBool(true)
            filterElement.setInDomesticBool(true)
            filterElement.setItsCompBool(true)
            filterElement.setSeparatedBool(true)
            filterElement.setDivorcedBool(true)
            filterElement.setWidowBool(true)
        }
    }

    /**
     * Same timed reset as useAllRelationFakeCheck, applied to the gender flag.
     */
    private fun useGenderFakeCheck() {
        genderFakeCheck = true
        Handler().postDelayed({ genderFakeCheck = false }, 100)
    }

    /**
     * Same timed reset, for the flag that makes handleRelationFilterClick and
     * handleAllUserRelationClick treat box changes as made in code.
     */
    private fun useRelationFakeCheck() {
        relationFakeCheck = true
        Handler().postDelayed({ relationFakeCheck = false }, 100)
    }

    /**
     * Collapses ten checked boxes into the "all" box. No fake flag is set, so each uncheck and the
     * final check go through onCheckedChanged and the handlers, which update the flags.
     */
    private fun setAllFilterChecked() {
        if (singleBox.isChecked
            && inRelationshipBox.isChecked
            && engagedBox.isChecked
            && marriedBox.isChecked
            && inCivilUnionBox.isChecked
            && inDomesticBox.isChecked
            && itsComplicBox.isChecked
            && separatedBox.isChecked
            && divorcedBox.isChecked
            && widowBox.isChecked
        ) {
            singleBox.isChecked = false
            inRelationshipBox.isChecked = false
            engagedBox.isChecked = false
            marriedBox.isChecked = false
            inCivilUnionBox.isChecked = false
            inDomesticBox.isChecked = false
            itsComplicBox.isChecked = false
            separatedBox.isChecked = false
            divorcedBox.isChecked = false
            widowBox.isChecked = false
            allUsersRelation.isChecked = true
        }
    }

    /**
     * Only the icon area uses this listener; tapping it asks the listener to dismiss the panel
     * identified by DIALOG_TAG.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.icon_layout -> {
                this.filterListener?.onDismiss(DIALOG_TAG)
            }
        }
    }

}
