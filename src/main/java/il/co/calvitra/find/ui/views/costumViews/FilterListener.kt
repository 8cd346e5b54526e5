/*
 * Callbacks from a filter UI: a complete FilterElement, typed or chosen location, the
 * current-location toggle, distance changes and dismissal by int tag.
 */
package il.co.calvitra.find.ui.views.costumViews

import il.co.calvitra.find.models.AutoComplete

interface FilterListener {

    fun filterByElement(filterElement: FilterElement)

    fun onTextTyped(location: String)

    fun onLocationEntered(location: AutoComplete)

    fun onCurrentLocationChecked(enable:Boolean)

    fun onDistanceChanged(distance: Int)

    fun onDismiss(tag: Int)
}
