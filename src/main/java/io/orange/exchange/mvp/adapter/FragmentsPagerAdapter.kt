/*
 * Serves each fragment of the list as one page, in list order; a null list gives zero pages.
 */
package io.orange.exchange.mvp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages through a fixed list of fragments, one page a fragment, in list order.
 */
class FragmentsPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>?) :
    FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    /**
     * The !! throws on a null list, but getCount is 0 then, so no page is ever requested.
     */
    override fun getItem(position: Int): Fragment = fragments!![position]

    override fun getCount(): Int = fragments?.size ?: 0
}
