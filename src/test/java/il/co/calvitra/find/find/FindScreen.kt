package il.co.calvitra.find.find

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import il.co.calvitra.find.R
import il.co.calvitra.find.TestApp
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.adapters.FindAdapter
import il.co.calvitra.find.ui.dialog.OtherProfileDialogFragment
import il.co.calvitra.find.ui.fragments.find.FindFragment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The Find tab as Noa sees it after logging in from the launcher. */
class FindScreen private constructor(val main: MainActivity) {
    /**
     * This throws unless exactly one FindFragment has been added.
     */
    val fragment = main.supportFragmentManager.fragments.filterIsInstance<FindFragment>().single()
    /**
     * The grid is looked up on each read, so it reflects the current view.
     */
    val grid: RecyclerView get() = main.findViewById(R.id.find_recycle)

    /** The users in the grid, in order. */
    fun names() = (grid.adapter as FindAdapter).data.map { it.first_name }

    fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /**
     * The user named in but is ignored, so a user who may already be blocked does not change the
     * result.
     */
    fun waitForNames(vararg expected: String, but: String? = null) =
        TestApp.waitFor("the grid to show ${expected.toList()}") { names().filter { it != but } == expected.toList() }

    /** The cell of the named user, scrolled into view. */
    fun cell(name: String): View {
        grid.scrollToPosition(names().indexOf(name))
        // Only laid-out children are searched, so the scroll needs a layout pass before the
        // lookup.
        idle(100)
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.user_name).text == name }
    }

    fun openProfile(name: String): OtherProfileDialogFragment {
        cell(name).performClick()
        idle()
        // The profile dialog is added under the tag "TAG".
        return main.supportFragmentManager.findFragmentByTag("TAG") as OtherProfileDialogFragment
    }

    /** Types into the field one letter at a time, as a keyboard does. */
    fun type(field: TextView, text: String) = text.forEach { field.append(it.toString()); idle() }

    /** Waits for the suggestion and taps it in the drop-down. */
    fun pick(field: AutoCompleteTextView, suggestion: String) {
        // The popup is a private field and is read by reflection, so a suggestion can be tapped by
        // its index.
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(field) as ListPopupWindow
        fun index() = (0 until field.adapter.count).indexOfFirst { field.adapter.getItem(it) == suggestion }
        // The list must have created the row at that index before performItemClick can tap it.
        TestApp.waitFor("the suggestion $suggestion") { field.isPopupShowing && index() >= 0 && (popup.listView?.childCount ?: 0) > index() }
        popup.performItemClick(index())
        idle()
    }

    /** Drags a finger over the view from one height to another. */
    fun drag(view: View, fromY: Int, toY: Int) {
        val start = SystemClock.uptimeMillis()
        // Every event shares the same down time and runs through the middle of the view.
        fun touch(action: Int, y: Int) = view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, view.width / 2f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, fromY)
        // The finger moves in 15 integer steps. From 990 to 10, step 1 lands at 990 - 980/15 =
        // 925, and step 15 lands exactly on 10.
        for (step in 1..15) touch(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * step / 15)
        touch(MotionEvent.ACTION_UP, toY)
        idle()
    }

    /**
     * Refreshes as the layout does once a pull ends (the spinner's view animation, whose end calls the
     * listener, does not run here) and waits for the spinner to stop.
     */
    fun pullToRefresh() {
        val refresh = view<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Setting the spinner first lets the wait below see it turn off once the fragment stops
        // it.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestApp.waitFor("the refresh") { !refresh.isRefreshing }
    }

    companion object {
        /**
         * This runs the main-looper tasks due within that many milliseconds and advances the
         * clock. With 0 it runs only the tasks already due.
         */
        fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        fun logIn(): FindScreen {
            val screen = FindScreen(TestApp.logIn().get())
            // Logging in counts as done only once the first page has arrived.
            TestApp.waitFor("the grid") { screen.names().isNotEmpty() }
            return screen
        }
    }
}
