/*
 * Draws a horizontal divider beneath each visible child of a RecyclerView, spanning the list width
 * between its left and right padding. One drawable is loaded at construction and reused, with its
 * bounds reset for each row before drawing.
 */
package il.co.calvitra.find.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import il.co.calvitra.find.R

class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private var mDivider: Drawable? = null

    init {
        mDivider = ContextCompat.getDrawable(context,R.drawable.line_divider)
    }

    /**
     * Runs after the children are drawn, so the line paints over item content.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // Child bottom 200, bottom margin 8 and a drawable 2 tall give a divider from 208 to
            // 210.
            val top = child.bottom + params.bottomMargin
            val bottom = top + mDivider!!.intrinsicHeight

            mDivider?.setBounds(left, top, right, bottom)
            mDivider?.draw(c)
        }
    }
}
