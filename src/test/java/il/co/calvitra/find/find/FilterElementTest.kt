/*
 * Checks FilterElement's age bounds and status list on their own, without a screen: ages set in
 * order read back as set, and approving all filters fills the status list.
 */
package il.co.calvitra.find.find

import il.co.calvitra.find.ui.views.costumViews.FilterElement
import org.junit.Assert.assertEquals
import org.junit.Test

class FilterElementTest {
    @Test
    fun agesOutsideTheOpenRangeFallBackToNoLimit() {
        val filter = FilterElement()
        filter.setFromAge(30f)
        filter.setToAge(40f)
        assertEquals(30f to 40f, filter.getFromAge() to filter.getToAge())
        // A from-age of 100 paired with a to-age of 13 does not read back as set, but as 13 to
        // 100.
        filter.setFromAge(100f)
        filter.setToAge(13f)
        assertEquals(13f to 100f, filter.getFromAge() to filter.getToAge())
    }

    @Test
    fun approvingAllFiltersListsEveryStatus() {
        val filter = FilterElement()
        assertEquals(emptyList<Int>(), filter.currentFiltersList)
        filter.setAllFiltersApprove()
        assertEquals((1..10).toList(), filter.currentFiltersList)
    }
}
