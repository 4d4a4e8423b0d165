/*
 * Shows one page per entry returned by the host activity's initLanguage(), in a ViewPager paired
 * with a TabLayout whose tab labels are the same strings. initData takes the host activity first,
 * since both builders read from it, then fills the pager and then the tabs. Each page is a
 * C2cPairFragment given its string under the "basecoin" argument. Tab clicks move the pager and
 * swipes move the tab selection. A RefreshC2cFragment event rebuilds both from the current list.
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
import kotlinx.android.synthetic.main.fragment_buyin.*
import org.simple.eventbus.Subscriber

class C2cBuyinFragment :
    ExchangeBaseFragment<IPresenter>() {

    /**
     * Host activity, set in initData. Every list of pairs here comes from its initLanguage(), and
     * the ?. calls build nothing while it is null.
     */
    private var mOtcTransActivity: OTCNewAcytivity? = null

    override fun setupFragmentComponent(appComponent: AppComponent) {}



    override fun initData(savedInstanceState: Bundle?) {
        // Throws if the fragment is not attached or the host is not an OTCNewAcytivity. It must
        // run before the two builders, which read this field.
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
        // Makes the tab selection follow swipes. The other direction is wired in initTabLayout, so
        // tab index and page index must match.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        val mFraList = ArrayList<Fragment>()
        // One page per trade pair, each told its base coin through the arguments
        mOtcTransActivity?.initLanguage()?.forEach {
            var quickFragment = C2cPairFragment()
            if (!quickFragment.isAdded) {
                val bundle = Bundle()
                bundle.putString("basecoin", it)
                quickFragment.arguments = bundle
                mFraList.add(quickFragment)
            }
        }
        // Pages are held by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        val viewpagerAdapter = AdapterViewPager(childFragmentManager, mFraList)
        mViewPager.adapter = viewpagerAdapter
        // Opens the first pair. With an empty list the pager has no pages.
        mViewPager.currentItem = 0
    }

    private fun initTabLayout() {
        // Fixed mode spreads all tabs across the width instead of scrolling them.
        mTabLayout.tabMode = TabLayout.MODE_FIXED
        // Tabs are added in the same order as the pages, so tab N maps to page N. This holds only
        // if initLanguage() returns the same list in the same order on each call.
        mOtcTransActivity?.initLanguage()?.forEach {
            val tabItem: TabLayout.Tab = mTabLayout.newTab()
            tabItem.text = it
            mTabLayout.addTab(tabItem)
        }

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Uses the tab's position directly as the page index.
                mViewPager.currentItem = tab!!.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Called by the event bus for each RefreshC2cFragment event. The event object itself is not
     * read.
     */
    @Subscriber
    fun refreshFragment(fragment: RefreshC2cFragment) {
        // The tabs and the pages are both rebuilt from the current list, so they stay in step.
        mTabLayout.removeAllTabs()
        mOtcTransActivity?.initLanguage()?.forEach {
            val tabItem: TabLayout.Tab = mTabLayout.newTab()
            tabItem.text = it
            mTabLayout.addTab(tabItem)
        }
        val mFraList = ArrayList<Fragment>()
        mOtcTransActivity?.initLanguage()?.forEach {
            val quickFragment = C2cPairFragment()
            val bundle = Bundle()
            bundle.putString("basecoin", it)
            quickFragment.arguments = bundle
            mFraList.add(quickFragment)
        }
        // A new adapter replaces the old one and its pages. The listeners added in initData stay
        // attached, which is why they are not added again here.
        mViewPager.adapter = AdapterViewPager(childFragmentManager, mFraList)
        mViewPager.currentItem = 0
    }
}
