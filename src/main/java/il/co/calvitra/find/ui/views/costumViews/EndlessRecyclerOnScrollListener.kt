/*
 * Scroll listener that detects when a RecyclerView using a LinearLayoutManager nears its end and
 * asks the subclass for the next page through onLoadMore. After each request it waits until the
 * item count grows before asking again, so only one page is pending at a time.
 */
package il.co.calvitra.find.ui.views.costumViews

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessRecyclerOnScrollListener(private val mLinearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {


    var firstVisibleItem: Int = 0
    private var previousTotal: Int = 0
    private var loading: Boolean = true // True if we are still waiting for the last set of data to load.

    private val visibleThreshold =
        5
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    /**
     * Starts at 1, so the first onLoadMore call gets page 2.
     */
    private var current_page = 1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        visibleItemCount = recyclerView.childCount
        totalItemCount = mLinearLayoutManager.getItemCount()
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()

        if (loading) {
            // The flag clears only when the count exceeds the last recorded total; if a load adds
            // no items, no further page is requested.
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }
        // Example: 50 items, 10 visible and a threshold of 5 give 40 <= first + 5, so loading
        // starts once the first visible position reaches 35.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            current_page++
            onLoadMore(current_page)



                loading = true
        }
    }

    abstract fun onLoadMore(current_page: Int)

    companion object {

        var TAG = EndlessRecyclerOnScrollListener::class.java.simpleName
    }


}
