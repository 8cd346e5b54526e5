/*
 * Base holder for adapter rows; subclasses fill their views from one item and its position.
 */
package il.co.calvitra.find.ui.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Generic abstract viewholder class
 */

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(t: T, position: Int)
}
