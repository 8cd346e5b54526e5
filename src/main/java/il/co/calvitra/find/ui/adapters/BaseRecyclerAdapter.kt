/*
 * Holds a RecyclerView's items in a mutable list and pairs each change made through these methods
 * with the matching notify call, so rows animate in step with the data. Subclasses supply the row
 * holder, the element class and view creation, and rows are filled through BaseViewHolder.bind
 * with the item and its position. In debug mode the list starts filled with blank instances made
 * by reflection. A snapshot taken by setFilterMode(true) lets a filtered view later be animated
 * back to the full list through animateTo.
 */
package il.co.calvitra.find.ui.adapters

import androidx.recyclerview.widget.RecyclerView

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser

/**
 * mockItemsCount is read only when mDebug is true, and zero falls back to DEFAULT_MOCK_ITEMS.
 */
abstract class BaseRecyclerAdapter<VH : BaseViewHolder<T>, T>(protected var mDebug: Boolean, mockItemsCount: Int) : RecyclerView.Adapter<VH>() {

    private var mCopy: ArrayList<T>? = null
    var data = ArrayList<T>()

    protected abstract fun getDataType(): Class<T>

    @JvmOverloads
    constructor(debug: Boolean = false) : this(debug, DEFAULT_MOCK_ITEMS)

    companion object {
        private var DEFAULT_MOCK_ITEMS = 10
    }

    init {
        if (mDebug) {
            var count = mockItemsCount
            // For example, a count of 0 yields 10 mock items; newInstance() needs a public
            // no-argument constructor, and a failure only prints the trace and skips that item.
            if (count == 0) {
                count = DEFAULT_MOCK_ITEMS
            }

            for (i in 0 until count) {
                try {
                    data.add(getDataType().newInstance())
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            }
        }
    }

    fun isEmpty(): Boolean {
        return data.size == 0
    }

    fun addData(data: List<T>) {
        val size = data.size
        for (i in 0 until size) {
            val o = data[i]
            this.data.add(o)
            notifyItemInserted(this.data.size - 1)
        }
    }

    fun add(t: T) {
        add(-1, t)
    }

    fun add(index: Int, t: T) {
        // Any negative index appends: with three items, add(-1, t) inserts at and notifies
        // position 3.
        val append = index < 0
        if (append) {
            data.add(t)
        } else {
            data.add(index, t)
        }
        notifyItemInserted(if (append) data.size - 1 else index)
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift up, so they are rebound to refresh the position passed
        // to bind.
        notifyItemRangeChanged(position, itemCount)
    }

    fun remove(item: T) {
        // ApiUser items match by user_id rather than equals, so a different instance of a shown
        // user still removes its row.
        if (item is ApiUser) {
            for (i in data.indices) {
                val user = data[i] as ApiUser
                if (user.user_id == item.user_id) {
                    data.removeAt(i)
                    notifyItemRemoved(i)
                    return
                }
            }
        } else {
            val position = data.indexOf(item)
            data.remove(item)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, itemCount)
        }
    }

    fun update(t: T) {
        // Matching uses equals; an equal element is replaced in place, otherwise the item is
        // appended.
        if (data.contains(t)) {
            val index = data.indexOf(t)
            data[index] = t
            notifyItemChanged(index)
        } else {
            add(t)
        }
    }

    fun update(list: List<T>) {
        for (obj in list) {
            update(obj)
        }
    }

    fun change(changed: T, position: Int) {
        data[position] = changed
        notifyItemChanged(position)
    }

    fun change(position: Int) {
        notifyItemChanged(position)
    }

    fun removeMany(toRemove: List<T>) {
        // walk backwards so removals don't shift the positions still to be visited
        for (i in data.size - 1 downTo 0) {
            val o = data[i]
            if (toRemove.contains(o)) {
                data.remove(o)
                notifyItemRemoved(i)
                notifyItemRangeChanged(i, itemCount)
            }
        }
    }

    fun addUnique(t: T) {
        if (data.contains(t)) {
            return
        }
        add(t)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The snapshot is emptied too, so leaving filter mode afterwards restores nothing.
     */
    fun clear() {
        data.clear()
        if (mCopy != null) {
            mCopy!!.clear()
        }
        notifyDataSetChanged()
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    operator fun contains(t: T): Boolean {
        return data.contains(t)
    }

    fun moveItem(fromPosition: Int, toPosition: Int) {
        val item = data.removeAt(fromPosition)
        data.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Turns the shown list into models in three passes: drop missing items, insert new ones at
     * their target index, then move the rest into order. For example, data [A, B, C] and models
     * [C, A]: B is removed, giving [A, C], then A moves from 0 to 1, giving [C, A].
     */
    fun animateTo(models: List<T>?) {
        applyAndAnimateRemovals(models)
        applyAndAnimateAdditions(models!!)
        applyAndAnimateMovedItems(models)
    }

    private fun applyAndAnimateRemovals(newModels: List<T>?) {
        for (i in data.size - 1 downTo 0) {
            val model = data[i]
            if (!newModels!!.contains(model)) {
                remove(i)
            }
        }
    }

    private fun applyAndAnimateAdditions(newModels: List<T>) {
        var i = 0
        val count = newModels.size
        while (i < count) {
            val model = newModels[i]
            if (!data.contains(model)) {
                add(i, model)
            }
            i++
        }
    }

    private fun applyAndAnimateMovedItems(newModels: List<T>) {
        for (toPosition in newModels.indices.reversed()) {
            val model = newModels[toPosition]
            val fromPosition = data.indexOf(model)
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition)
            }
        }
    }

    /**
     * Gaining focus replaces any old snapshot with a copy of the current list; losing focus
     * animates back to that snapshot, so a true call must come first.
     */
    fun setFilterMode(hasFocus: Boolean) {
        if (!hasFocus) {
            animateTo(mCopy)
        } else {
            if (mCopy != null) {
                mCopy!!.clear()
                mCopy = null
            }
            mCopy = ArrayList(data)
        }
    }
}
