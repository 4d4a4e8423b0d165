/*
 * Shows a one-page pager holding a C2cBuyinFragment under a single title, plus an rl_popmenu
 * button that opens OtcQuickOrderListActivity. setupFragmentComponent keeps the component and gets
 * a C2CApi Retrofit service. initData then fills the title list, sets the pager adapter, and
 * builds the indicator from those titles. Clicking a title calls back into SimplePagerListerner,
 * which moves the pager, while ViewPagerHelper.bind keeps the indicator in step with pager
 * scrolling.
 */
package io.orange.exchange.mvp.ui.c2c

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.callback.SimplePagerListerner
import io.orange.exchange.mvp.adapter.FragmentsPagerAdapter
import io.orange.exchange.mvp.adapter.TextSizeTitleAdapter
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.mvp.ui.otc.OtcQuickOrderListActivity
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_quickbuyin.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class QuickTradeFragment : BoxExFragment<IPresenter>(), SimplePagerListerner {
    private lateinit var requestApi: C2CApi
    private lateinit var mAppComponent: AppComponent
    private var mDataList: List<String>? = null

    override fun setData(data: Any?) {
    }

    override fun setupFragmentComponent(appComponent: AppComponent) {
        mAppComponent= appComponent
        requestApi= appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_quickbuyin,container,false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // throttleFirst lets the first click through and drops any more clicks within 500 ms. A
        // quick double tap therefore starts the activity only once.
        rl_popmenu.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(object : Consumer<Unit> {
            override fun accept(it: Unit) {

                OtcQuickOrderListActivity.start(requireActivity())

            }
        })
        var titles = arrayListOf<String>("我要买")
        // This must be set before initMagicIndicator, because the title adapter is built from
        // mDataList.
        mDataList = titles.toList()
        var mPagerAdapter= FragmentsPagerAdapter(childFragmentManager,getFragments())
        (viewPager).setScrollable(false)
        viewPager.adapter = mPagerAdapter
        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(true)
        // Passing this makes this fragment the listener that receives title-click indexes.
        val magicQuestionAnswerAdapter = TextSizeTitleAdapter(activity, mDataList, this)
        commonNavigator.setAdapter(magicQuestionAnswerAdapter)
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Page order must match the title order. Index 0 is "我要买" and C2cBuyinFragment, so one title
     * pairs with one page.
     */
    private fun getFragments(): List<Fragment>? {
        val fragments = ArrayList<Fragment>()
        fragments.add(C2cBuyinFragment())
        return fragments
    }

    override fun SimplePagerListerner(index: Int) {
        // Only index 0 exists here, since the pager holds a single page.
        viewPager.currentItem = index
    }

}
