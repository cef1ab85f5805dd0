/*
 * Backs a ViewPager whose pages are pairs of a title and a fragment factory; any change to the
 * list reloads every page.
 */
package com.renrenex.taxi.rider.activities.travel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * The trip screen's pages, each a title and a way to make its fragment; a page is rebuilt
 * whenever the pages change.
 */
class TravelTabsViewPagerAdapter(manager: FragmentManager) :
    FragmentStatePagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val pages = ArrayList<Pair<String, () -> Fragment>>()

    fun setPages(pages: List<Pair<String, () -> Fragment>>) {
        this.pages.clear()
        this.pages.addAll(pages)
        notifyDataSetChanged()
    }

    /**
     * removeAt throws IndexOutOfBoundsException for an index outside 0 until the page count.
     */
    fun deletePage(index: Int) {
        pages.removeAt(index)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = pages[position].second()

    /**
     * POSITION_NONE makes each notifyDataSetChanged drop every existing fragment, so getItem is
     * called again and builds fresh ones.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].first
}
