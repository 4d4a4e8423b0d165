/*
 * Builds the same pager-and-tabs screen as C2cBuyinFragment, but each page is an OtcBuyFragment2
 * given its string from the host activity's initLanguage() under the "basecoin" argument. initData
 * casts the host, builds the pages, then builds the matching tabs. Tab selection drives the pager,
 * while pager swipes drive the tab selection. A RefreshC2cFragment event clears the tabs and runs
 * both builders again.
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
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.mvp.entity.RefreshC2cFragment
import io.orange.exchange.mvp.ui.otc.OTCNewAcytivity
import io.orange.exchange.mvp.ui.otc.OtcBuyFragment2
import kotlinx.android.synthetic.main.fragment_buyin.*
import org.simple.eventbus.Subscriber

class C2cOptionalUsdtFragment :
    ExchangeBaseFragment<IPresenter>() {

    /**
     * Host activity, assigned in initData. Both builders read the pair list from it and build
     * nothing while it is null.
     */
    private var mOtcTransActivity: OTCNewAcytivity? = null

    override fun setupFragmentComponent(appComponent: AppComponent) {}



    override fun initData(savedInstanceState: Bundle?) {
        // Requires an attached host of type OTCNewAcytivity, otherwise this throws. It must come
        // before the builders.
        mOtcTransActivity = requireActivity() as OTCNewAcytivity
        initViewPager()
        initTabLayout()
    }

    override fun setData(data: Any?) {}

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_buyin, container, false)
    }

    private fun initViewPager() {
        // Makes the tab selection follow pager swipes, so page N and tab N must refer to the same
        // pair.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        val mFraList = ArrayList<Fragment>()
        // One page per trade pair, each told its base coin through the arguments
        mOtcTransActivity?.initLanguage()?.forEach {
            var quickFragment = OtcBuyFragment2()
            if (!quickFragment.isAdded) {
                val bundle = Bundle()
                bundle.putString("basecoin", it)
                quickFragment.arguments = bundle
                mFraList.add(quickFragment)
            }
        }
        // Pages are held by the child fragment manager, which ties them to this fragment.
        val viewpagerAdapter = AdapterViewPager(childFragmentManager, mFraList)
        mViewPager.adapter = viewpagerAdapter
        mViewPager.currentItem = 0
    }

    private fun initTabLayout() {
        // Tab labels are the same strings as the pages' base coins, taken in the same order.
        mTabLayout.tabMode = TabLayout.MODE_FIXED
        mOtcTransActivity?.initLanguage()?.forEach {
            val tabItem: TabLayout.Tab = mTabLayout.newTab()
            tabItem.text = it
            mTabLayout.addTab(tabItem)
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position is used as the page index.
                mViewPager.currentItem = tab!!.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Runs for each RefreshC2cFragment delivered by the event bus. The event itself is not read.
     */
    @Subscriber
    fun refreshFragment(fragment: RefreshC2cFragment) {
        // Old tabs are cleared first because initTabLayout only appends. initViewPager then sets a
        // fresh adapter, which replaces the old pages.
        mTabLayout.removeAllTabs()
        initViewPager()
        initTabLayout()
    }
}
