package il.co.calvitra.find.find

import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import com.appyvet.rangebar.RangeBar
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.find.FindScreen.Companion.idle
import il.co.calvitra.find.ui.fragments.find.FindFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Omer (far up north) may already be blocked by OtherProfileTest, so lists are compared without him. */
@RunWith(RobolectricTestRunner::class)
class FindTest {
    private lateinit var screen: FindScreen
    /**
     * These are the five seeded users nearest the device, nearest first.
     */
    private val nearest = arrayOf("Itai", "Dana", "Maya", "Yoni", "Tamar")

    @Before
    fun logIn() {
        screen = FindScreen.logIn()
    }

    @Test
    fun gridShowsTheSeededUsersAndTheTabsAndOptionsFilterThem() {
        assertEquals(nearest.toList(), screen.names().take(5))
        val cell = screen.cell("Itai")
        assertEquals("Backend developer", cell.findViewById<TextView>(R.id.user_work_place).text)
        assertEquals("0.3 miles away", cell.findViewById<TextView>(R.id.user_distance_from_me).text)

        screen.click(R.id.tab_women)
        screen.waitForNames("Dana", "Maya", "Tamar")
        screen.click(R.id.filter_options_icn)
        // Unticking "all" in interested-in ticks both genders and keeps the women tab.
        screen.click(R.id.interested_all_users_checkbox)
        assertTrue(screen.view<CheckBox>(R.id.male_checkbox).isChecked && screen.view<CheckBox>(R.id.female_checkbox).isChecked)
        screen.waitForNames("Dana", "Maya", "Tamar")
        screen.click(R.id.relationship_all_users_checkbox)
        idle(100)
        screen.click(R.id.single_checkbox)
        screen.waitForNames("Dana", "Maya")
        // An upper age is kept: 20 to 30 leaves Maya (26), not Dana (37).
        screen.view<RangeBar>(R.id.age_seek_bar).setRangePinsByValue(20f, 30f)
        screen.waitForNames("Maya")
        assertEquals("20 - 30", screen.view<TextView>(R.id.age_result_text).text.toString())
        screen.view<RangeBar>(R.id.age_seek_bar).setRangePinsByValue(30f, 100f)
        idle()
        screen.waitForNames("Dana")
        idle(100)
        // Unticking men leaves the users interested in women: none of the women over 30.
        screen.click(R.id.male_checkbox)
        // No names means the grid is empty.
        screen.waitForNames()
        assertEquals(View.VISIBLE, screen.view<View>(R.id.find_placeholder).visibility)

        screen.click(R.id.pin_layout)
        // Tapping the pin closes the filter panel, so the age bar leaves the view.
        assertEquals(null, screen.fragment.requireView().findViewById<View>(R.id.age_seek_bar))
        screen.click(R.id.tab_all)
        screen.waitForNames("Yoni", but = "Omer")
    }

    @Test
    fun distanceWindowRefreshAndNextPage() {
        screen.click(R.id.filter_location_icn)
        assertTrue(screen.view<CheckBox>(R.id.current_location_checkbox).isChecked)
        val bar = screen.view<RangeBar>(R.id.location_seek_bar)
        bar.setSeekPinByValue(3f)
        // Moving the pin alone does not search. The search runs once the finger lifts, so an up
        // event follows.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
        // Choosing a distance closes the location window.
        assertFalse(screen.fragment.isLocationVisible())
        screen.waitForNames("Itai", "Dana", "Maya")

        // Scrolled to its end, the grid asks for the page after the users it holds: none are left within 3 miles.
        val canCall = FindFragment::class.java.getDeclaredField("canCall").apply { isAccessible = true }
        // Dragging up from the bottom scrolls the grid to its end, which asks for the next page.
        screen.drag(screen.grid, screen.grid.height - 10, 10)
        // Right after the drag, the page request is still out.
        assertFalse(canCall.getBoolean(screen.fragment))
        // Idling inside the wait lets the response reach the main looper.
        TestApp.waitFor("the next page") { idle(100); canCall.getBoolean(screen.fragment) }
        assertEquals(listOf("Itai", "Dana", "Maya"), screen.names())

        // A refresh replaces the list with the first page around the device (shown within the 3 miles).
        screen.pullToRefresh()
        assertEquals(listOf("Itai", "Dana", "Maya"), screen.names())

        // Failed requests (a user the server does not know) stop the spinner and let the next page go.
        val pref = screen.fragment.getPresenter().pref
        val userId = pref.getUserId()
        // The id 999999 is one the server does not know. The finally block restores the real id
        // even if the asserts fail.
        pref.saveUserId(999999)
        try {
            screen.pullToRefresh()
            screen.drag(screen.grid, screen.grid.height - 10, 10)
            assertFalse(canCall.getBoolean(screen.fragment))
            TestApp.waitFor("paging after the failed page") { idle(100); canCall.getBoolean(screen.fragment) }
        } finally {
            pref.saveUserId(userId)
        }
    }

    @Test
    fun searchByPlaceListsTheUsersNearThereAndCurrentLocationGoesBack() {
        screen.click(R.id.filter_location_icn)
        val place = screen.view<AutoCompleteTextView>(R.id.location_edit)
        // The text is typed a letter at a time, so each letter filters the suggestions.
        screen.type(place, "Ram")
        screen.pick(place, "Ramat Gan, Israel")
        assertFalse(screen.fragment.isLocationVisible())
        TestApp.waitFor("users near Ramat Gan") { screen.names().firstOrNull() == "Maya" }
        // The search is centred on Ramat Gan, where Maya is, so she shows at 0.0 miles.
        assertEquals("0.0 miles away", screen.cell("Maya").findViewById<TextView>(R.id.user_distance_from_me).text)

        screen.click(R.id.filter_location_icn)
        // The field keeps the chosen place when the window opens again.
        assertEquals("Ramat Gan, Israel", screen.view<TextView>(R.id.location_edit).text.toString())
        screen.click(R.id.current_location_checkbox)
        assertFalse(screen.fragment.isLocationVisible())
        TestApp.waitFor("users near the device") { screen.names().take(5) == nearest.toList() }

        // Pasted over the places in Israel, "Gan," is no prefix Places knows, so the drop-down's own
        // filter keeps Ramat Gan alone (second of the four); tapping it searches there.
        screen.click(R.id.filter_location_icn)
        val again = screen.view<AutoCompleteTextView>(R.id.location_edit)
        again.setText("Is")
        TestApp.waitFor("the places in Israel") { again.isPopupShowing && again.adapter.count == 4 }
        again.setText("Gan,")
        TestApp.waitFor("the filtered drop-down") { again.adapter.count == 1 }
        screen.pick(again, "Ramat Gan, Israel")
        TestApp.waitFor("users near Ramat Gan") { screen.names().firstOrNull() == "Maya" }
    }

    @Test
    fun searchByInterestListsTheUsersWhoLikeThePage() {
        val search = screen.view<AutoCompleteTextView>(R.id.search)
        screen.type(search, "Jaz")
        // The clear button shows as soon as anything is typed.
        assertEquals(View.VISIBLE, screen.view<View>(R.id.clear_btn).visibility)
        screen.pick(search, "Jazz Music")
        screen.waitForNames("Itai", "Yoni")

        // Another interest typed over the first lists its own users, not the rest of the first list.
        search.setText("")
        screen.type(search, "Str")
        screen.pick(search, "Street Photography")
        screen.waitForNames("Dana", "Maya")

        screen.click(R.id.clear_btn)
        assertEquals("", search.text.toString())
        // Clearing the search returns the grid to the users around the device.
        TestApp.waitFor("the users around") { screen.names().take(5) == nearest.toList() }
    }
}
