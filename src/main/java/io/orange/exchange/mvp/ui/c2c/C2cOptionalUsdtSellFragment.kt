/*
 * Shows a tabbed pager with one OtcSellFragmentNew page per trade pair string from the hosting
 * OTCNewAcytivity, and passes each page its pair under the "basecoin" key. initData caches the
 * activity and builds the pager before the tabs. Tabs and pager follow each other two ways: a
 * page-change listener moves the tab selection, and a tab-selected listener moves the pager. A
 * RefreshC2cFragment event clears the tabs and rebuilds both from the current trade pairs.
 */
package io.orange.exchange.mvp.ui.c2c

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.jess.arms.base.AdapterViewPager
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.mvp.entity.RefreshC2cFragment
import io.orange.exchange.mvp.ui.otc.OTCNewAcytivity
import io.orange.exchange.mvp.ui.otc.OtcSellFragmentNew

import kotlinx.android.synthetic.main.fragment_buyin.*

import org.simple.eventbus.Subscriber

class C2cOptionalUsdtSellFragment : BoxExFragment<IPresenter>() {
    private var mOtcTransActivity: OTCNewAcytivity? = null

    override fun setData(data: Any?) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type, because later code needs getTradePair from it.
        mOtcTransActivity = requireActivity() as OTCNewAcytivity
        initViewPager()
        initTabLayout()
    }

    override fun setupFragmentComponent(appComponent: AppComponent) {

    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_buyin, container, false)
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        val mFraList = ArrayList<Fragment>()
        // If getTradePair returns null, no pages are made and the pager gets an empty adapter.
        // Inside the nested lambdas, `it` is still the current trade pair, because the also blocks
        // name their parameters.
        mOtcTransActivity?.getTradePair()?.forEach { 
            OtcSellFragmentNew().also {  fragment->
                if(!fragment.isAdded){
                    fragment.arguments =  Bundle().also {  bundle->
                        bundle.putString("basecoin", it)
                    }
                    mFraList.add(fragment)
                }
            }
        }
        // Setting a new adapter replaces any pages from an earlier build, so a refresh does not
        // stack old pages.
        val viewpagerAdapter = AdapterViewPager(childFragmentManager, mFraList)
        mViewPager.adapter = viewpagerAdapter
        mViewPager.currentItem = 0
    }

    /**
     * 初始化TabLayout
     */
    private fun initTabLayout() {
        mTabLayout.tabMode = TabLayout.MODE_FIXED
        // Tabs come from the same list in the same order as the pages, so tab i matches page i;
        // onTabSelected relies on this.
        mOtcTransActivity?.getTradePair()?.forEach {
            mTabLayout.addTab(mTabLayout.newTab().also {  tab-> tab.text = it })
        }
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab index maps straight to pager index. The !! throws if the callback ever
                // passes a null tab.
                mViewPager.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    @Subscriber
    fun refreshFragment(fragment: RefreshC2cFragment) {
        // Tabs are cleared first so that initTabLayout does not append duplicates. For example, 2
        // pairs would otherwise give 4 tabs for 2 pages.
        mTabLayout.removeAllTabs()
        initViewPager()
        initTabLayout()
    }
}
