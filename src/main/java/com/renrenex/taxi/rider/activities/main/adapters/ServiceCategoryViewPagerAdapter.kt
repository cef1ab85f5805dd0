/*
 * Feeds a ViewPager one page per service category, and each page is a carousel fragment built from
 * that category's services plus the shared distance, duration and currency. Page titles come from
 * the category titles, and the page count comes from the list size. After the list is replaced
 * through setItems and the adapter is notified, every page is rebuilt, because getItemPosition
 * reports each existing fragment as gone.
 */
package com.renrenex.taxi.rider.activities.main.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.renrenex.taxi.common.models.ServiceCategory
import com.renrenex.taxi.rider.activities.main.fragments.ServiceCarousalFragment

/**
 * manager is forced non-null, so passing null throws. The resume-only-current behaviour keeps
 * every page except the visible one out of the resumed state.
 */
class ServiceCategoryViewPagerAdapter(
    manager: FragmentManager?,
    private var list: List<ServiceCategory>,
    private val distance: Int,
    private val duration: Int,
    private val currency: String,
) : FragmentStatePagerAdapter(manager!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // services is forced non-null, so a category without services throws when its page is
        // built.
        return ServiceCarousalFragment.newInstance(
            list[position].services!!,
            distance,
            duration,
            currency
        )
    }

    override fun getItemPosition(`object`: Any): Int {
        // Returning POSITION_NONE makes notifyDataSetChanged drop and recreate all fragments
        // instead of keeping old pages.
        return POSITION_NONE
    }

    /**
     * This only swaps the backing list, so the caller must call notifyDataSetChanged before the
     * pager shows the new items.
     */
    fun setItems(list: ArrayList<ServiceCategory>) {
        this.list = list
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position].title
    }
}
