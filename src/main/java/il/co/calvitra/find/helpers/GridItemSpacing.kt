package il.co.calvitra.find.helpers

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every cell of a grid the same spacing, between the columns and along the edges alike.
 */
class GridItemSpacing(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Throws ClassCastException unless the list uses a GridLayoutManager.
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val column = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex

        // Integer split of the gap between neighbours. Example: spacing 12, 3 columns gives
        // left/right 12/4, 8/8 and 4/12, so every inner gap is 4+8 = 12.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // Only the first row gets spacing above it; every row gets it below.
        if (parent.getChildAdapterPosition(view) < spanCount)
            outRect.top = spacing
        outRect.bottom = spacing
    }
}
