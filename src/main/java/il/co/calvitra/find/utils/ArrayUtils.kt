/*
 * Generic list helpers driven by two single-method interfaces, Filter and Mapper, which callers
 * implement to select and transform items. Each helper walks its input once in order, either
 * building a new ArrayList or returning at the first decisive item. Only addUnique, addAllUnique,
 * shift and pop change a collection.
 */
package il.co.calvitra.find.utils

object ArrayUtils {

    /**
     * Used by filterCopy when no filter is given, so every non-null item is kept.
     */
    private fun<T> getDefaultFilter() : Filter<T> {
        return object : Filter<T> {
            override fun filter(t: T): Boolean {
                return t != null
            }
        }
    }

    /**
     * The filter runs before the mapper, so only accepted items are mapped, and input order is
     * kept.
     */
    fun<T1, T2> mapFilter(
        toMap: List<T1>, mapper: Mapper<T1, T2>,
        filter: Filter<T1>
    ): ArrayList<T2> {

        val mapped = ArrayList<T2>()

        toMap.forEach {
            if (filter.filter(it))
                mapped.add(mapper.map(it))
        }

        return mapped

    }

    fun<T> filterCopy(toFilter : List<T>, filter : Filter<T>?) : ArrayList<T> {
        var actualFilter = filter ?: getDefaultFilter()
        val filtered = ArrayList<T>()

        toFilter.forEach {
            if (actualFilter.filter(it))
                filtered.add(it)
        }

        return filtered
    }

    fun<T> addUnique(dest : MutableCollection<T>, item : T) {
        if (dest.contains(item)) return
        dest.add(item)
    }

    /**
     * Duplicates within source are also dropped: dest [a] with source [a, b, b] ends as [a, b].
     */
    fun<T> addAllUnique(dest : MutableCollection<T>, source : List<T>) {
        source.forEach {
            addUnique(dest, it)
        }
    }

    /**
     * Empty input yields true, and the loop returns at the first rejected item.
     */
    fun<T> every(toCheck : List<T>, filter : Filter<T>) : Boolean {

        toCheck.forEach {
            if (!filter.filter(it)) {
                return false
            }
        }
        return true;
    }

    fun<T> some(toCheck: List<T>, filter: Filter<T>): Boolean {
        toCheck.forEach {
            if (filter.filter(it))
                return true
        }

        return false
    }

    fun<T> count(toCheck : List<T>, filter : Filter<T>) : Int {

        var count = 0

        toCheck.forEach {
            if (filter.filter(it))
                count++
        }

        return count
    }

    fun<T, T2> map(toMap : List<T>, mapper : Mapper<T, T2>) : List<T2> {

        var mapped = ArrayList<T2>();

        toMap.forEach {
            mapped.add(mapper.map(it))
        }

        return mapped
    }

    /**
     * A matching null item and no match both return null.
     */
    fun<T> find(toFindIn : Collection<T>, filter : Filter<T>) : T? {
        toFindIn.forEach {
            if (filter.filter(it)) return it
        }

        return null;
    }

    fun<T> shift(list : MutableList<T>) : T {
        return list.removeAt(0)
    }

    fun<T> pop(list : MutableList<T>) : T {
        return list.removeAt(list.size - 1)
    }

    interface Filter<T> {
        fun filter(t : T): Boolean
    }

    interface Mapper<T, T2> {
        fun map(t: T): T2
    }




}
