/*
 * Backs a ViewPager with a list of fragments supplied through setPages, serving them by index.
 */
package il.co.calvitra.find.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mPages = ArrayList<Fragment>()

    /**
     * Appends to the existing pages, so calling this twice shows each page twice.
     */
    fun setPages(pages: ArrayList<Fragment>) {
        mPages.addAll(pages)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return mPages[position]
    }

    override fun getCount(): Int {
        return mPages.size
    }
}
