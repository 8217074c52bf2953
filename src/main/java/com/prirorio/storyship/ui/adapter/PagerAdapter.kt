/*
 * Serves a fixed list of fragments to a pager by index, with optional page titles supplied
 * separately through setTitleList.
 */
package com.prirorio.storyship.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerAdapter(fm: FragmentManager, private val fragment_list: List<Fragment>?) :
    FragmentPagerAdapter(fm) {

    private var titleList: List<String>? = null

    fun setTitleList(titleList: List<String>?) {
        this.titleList = titleList
    }

    override fun getItem(i: Int): Fragment {
        return fragment_list!![i]
    }

    override fun getCount(): Int {
        return fragment_list?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        try {
            // A null or empty title list gives an empty title; an index past the end of the titles
            // throws, is caught, and falls back to the superclass title.
            return if (titleList == null || titleList!!.isEmpty()) {
                ""
            } else titleList!![position]
        } catch (e: Exception) {
        }
        return super.getPageTitle(position)
    }
}
