/*
 * A LinearLayout that lets the user pick a search location, either by typing a place with
 * autocomplete suggestions or by ticking a current-location checkbox, and a distance on a range
 * bar, and reports each choice to a FilterListener. allocate must run first: it inflates the
 * layout, fills the lateinit view fields and then calls init to attach the listeners. Typed text
 * goes out through onTextTyped, the caller answers with setStringsForAutoComplete, and a picked
 * suggestion comes back through onLocationEntered. The userPicked and fakeInputText flags are
 * shared by the listeners and the setters so that picks and programmatic text are not reported as
 * typing.
 */
package il.co.calvitra.find.ui.views.costumViews

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.appyvet.rangebar.IRangeBarFormatter
import com.appyvet.rangebar.RangeBar

import il.co.calvitra.find.R
import il.co.calvitra.find.models.AutoComplete

import java.text.DecimalFormatSymbols

@Suppress("NAME_SHADOWING")
class LocationFilterWindow : LinearLayout, View.OnClickListener {
    override fun onClick(p0: View?) {
        // Clearing the text fires onTextChanged with an empty string, which ticks the checkbox and
        // hides this button, unless fakeInputText is pending.
        if (p0 == findViewById<ImageView>(R.id.clear_location_btn)) {
            (findViewById<View>(R.id.location_edit) as AutoCompleteTextView).text.clear()

        }
    }

    private lateinit var locationCheckBox: CheckBox
    private lateinit var locationEdit: AutoCompleteTextView
    private lateinit var rangeBar: RangeBar
    private lateinit var mLocationBarSeekText: TextView
    private var filterListener: FilterListener? = null

    private var autoComplete: List<AutoComplete> = listOf()




    private var userPicked: Boolean = false // when a user pick an object from the suggest dropdown list
    private var fakeInputText: Boolean = false // when the input text is set programmatically rather than typed by the user

    /**
     * Holds the text after the last change and is compared with the new text to tell typing that
     * adds characters from deleting.
     */
    var lastSearch = ""
        private set
    /**
     * Holds the right pin's value from the last range change, and is sent to the listener only
     * when the finger lifts.
     */
    private var savedRangeBarDistance = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
    public fun setFilterListener(filterListener: FilterListener) {
        this.filterListener = filterListener
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {

        autoComplete = ArrayList()

        locationEdit.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                locationCheckBox.isChecked = false;
                locationCheckBox.isEnabled = true;
                locationEdit.dismissDropDown();
               locationEdit.clearFocus();
                // The flag stays set until the next text change, which is then not reported as
                // typing, and any suggestion list that arrives before then is not shown.
                userPicked = true;
                // Position indexes the adapter's filtered list, so the picked suggestion is found
                // by its name in the list last given to setStringsForAutoComplete.
                filterListener?.onLocationEntered(autoComplete.first { it.name == parent!!.getItemAtPosition(position) });
            }
        }



        locationEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // For example, with lastSearch "Par", typing "Pari" grows the length from 3 to 4 and
            // is reported, while deleting to "Pa" is not reported and clears userPicked.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!fakeInputText) {
                    if (s.length > lastSearch.length && !userPicked && s.isNotEmpty()) {
                        filterListener?.onTextTyped(s.toString())

                    } else
                    {
                        userPicked = false
                    }
                // Empty text means the current location is used, so the checkbox is ticked and
                // disabled so it can't be unticked while there is no text.
                if (s.toString().isEmpty()) {
                    locationCheckBox.isChecked = true;
                    locationCheckBox.isEnabled = false;
                    locationEdit.dismissDropDown();
                   locationEdit.clearFocus();
                    findViewById<View>(R.id.clear_location_btn).visibility = View.INVISIBLE
                } else {
                    findViewById<View>(R.id.clear_location_btn).visibility = View.VISIBLE
                }
                }else
                {
                    // A programmatic change skips both reporting and the empty-text handling just
                    // once, and the flag is then cleared.
                    fakeInputText = false
                }

                // Updated on every change, programmatic ones included, so the next length
                // comparison uses the text actually shown.
                lastSearch = s.toString()
            }


        })

        rangeBar.setSeekPinByIndex(savedRangeBarDistance)

        rangeBar.setFormatter(object : IRangeBarFormatter {
            override fun format(value: String?): String? {
                // Transform value and return
                var valueText = value
                // The pin value "1000" is labelled with the locale's infinity symbol, and every
                // other value is shown unchanged.
                if (value == "1000") {
                    val symbols = DecimalFormatSymbols.getInstance()
                    val infinity: String = symbols.infinity
                    valueText = infinity
                }

                return valueText
            }
        })

        rangeBar.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    // The distance is reported only when the finger lifts, not on every pin move;
                    // the release event is still passed on to the range bar.
                    MotionEvent.ACTION_UP -> {
                        filterListener?.onDistanceChanged(savedRangeBarDistance)
                        return false
                    }
                }
                // Returning false for all events leaves dragging to the range bar itself.
                return false
            }
        })

        rangeBar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            override fun onRangeChangeListener(
                rangeBar: RangeBar?,
                leftPinIndex: Int,
                rightPinIndex: Int,
                leftPinValue: String,
                rightPinValue: String
            ) {
                // A value of 1 shows the singular label; any other value switches to the plural
                // only when the singular is showing, so other label text is left as it is.
                if (rightPinValue.toInt() == 1) {
                    mLocationBarSeekText.text = context.getString(R.string.users_within_mile)
                } else if (mLocationBarSeekText.text.toString() == context.getString(R.string.users_within_mile)) {
                    mLocationBarSeekText.text = context?.getString(R.string.users_within_miles)
                }

                // Only stored here, because the touch listener reports it on ACTION_UP.
                savedRangeBarDistance = rightPinValue.toInt()

            }
        })

    }


    /**
     * Must be called before any other method, since every other method reads the lateinit view
     * fields set here.
     */
    fun allocate() {
        val view = inflate(context, R.layout.location_filter, this)
        findViewById<View>(R.id.clear_location_btn).setOnClickListener(this)

        locationCheckBox = (view.findViewById<View>(R.id.current_location_checkbox) as CheckBox)
        locationEdit = (view.findViewById<View>(R.id.location_edit) as AutoCompleteTextView)
        mLocationBarSeekText = (view.findViewById<View>(R.id.location_seek_bar_text) as TextView)
        rangeBar = (view.findViewById<View>(R.id.location_seek_bar) as RangeBar)
        // The adapter starts suggesting only once two characters are typed.
        locationEdit.threshold = 2
        locationEdit.dismissDropDown()
        locationEdit.clearFocus()

        init()
    }


    /**
     * Names are copied in list order into a new adapter on each call, and the full list is kept so
     * a pick can be matched by name later.
     */
    fun setStringsForAutoComplete(autoComplete: List<AutoComplete>) {
        val data = ArrayList<String>()
        for (i in autoComplete.indices) {
            data.add(autoComplete[i].name)
        }
        this.autoComplete = autoComplete
        val adapter = ArrayAdapter(context, R.layout.auto_complete_text_cell, data)
        locationEdit.setAdapter(adapter)


        if (userPicked) {
            locationEdit.dismissDropDown()
            locationEdit.clearFocus();
        } else {
            locationEdit.showDropDown();
        }

    }


    /**
     * The empty text for current location is not marked fake, so onTextChanged also runs its
     * empty-text branch, while restored text is marked fake so it is not reported as typing.
     */
    fun setLastLocationData(lastText: String, isCurrentLocation: Boolean, distance: Int) {
        if (isCurrentLocation) {
            (locationEdit as TextView).text = ""
            locationCheckBox.isChecked = true
            locationCheckBox.isEnabled = false
        } else {
            fakeInputText = true
            locationCheckBox.isEnabled = true
            (locationEdit as TextView).text = lastText
            locationCheckBox.isChecked = false
        }

        // The pin is set by value here, while init sets it by index.
        rangeBar.setSeekPinByValue(distance.toFloat())

        // Each call replaces the listener. Once it is set, the checkbox changes made in
        // onTextChanged are reported too, and ticking the box clears the text.
        locationCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            filterListener?.onCurrentLocationChecked(isChecked)
            if (isChecked) {
                locationEdit.setText("")
            }
        }
    }


}
