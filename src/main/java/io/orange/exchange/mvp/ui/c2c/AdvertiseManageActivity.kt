/*
 * Runs the ad management screen. A buy fragment and a sell fragment sit in a pager that cannot be
 * swiped, and a tab strip switches between them; the screen also sends ad actions through OtcApi.
 * setupActivityComponent stores the AppComponent and builds requestApi, and every request method
 * depends on both. initData creates the two fragments in initViewPager before initTabLayout hands
 * them to the pager adapter, so that order must hold. The tab adapter calls SimplePagerListerner
 * to move the pager. After a successful take-down or start/stop, both fragments reload their
 * lists.
 */
package io.orange.exchange.mvp.ui.c2c

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.callback.SimplePagerListerner
import io.orange.exchange.mvp.adapter.FragmentsPagerAdapter
import io.orange.exchange.mvp.adapter.TextSizeTitleAdapter
import io.orange.exchange.mvp.entity.request.OffAdvVo
import io.orange.exchange.mvp.entity.request.StartStopGoodsVo
import io.orange.exchange.mvp.entity.response.OtcPayAway
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.otc.OtcAdBuyFragment
import io.orange.exchange.mvp.ui.otc.OtcAdSellFragment
import io.orange.exchange.mvp.ui.otc.OtcOrderListActivity
import io.orange.exchange.mvp.ui.otc.OtcPayManagerActivity
import io.orange.exchange.mvp.ui.otc.OtcPubAdvActivity
import io.orange.exchange.utils.RxUtils
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_advertise_mange.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

class AdvertiseManageActivity : BoxExActivity<IPresenter>(), IView, SimplePagerListerner {
    private var tabBuy: TabLayout.Tab? = null
    private var tabSell: TabLayout.Tab? = null
    /**
     * Built on the first showOrderAdPop call and kept, so later calls reuse the same popup and its
     * listeners.
     */
    private var mOrderAdPopup: QuickPopup? = null
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    private lateinit var mOtcBuyFragment: OtcAdBuyFragment
    private lateinit var mOtcSellFragment: OtcAdSellFragment

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    /**
     * Both lateinit fields set here are read by every request method. Reading them before this
     * runs throws UninitializedPropertyAccessException.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent;
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.advertise_manger)
        // Must come before initTabLayout, because getFragments reads the lateinit fragments that
        // are created here.
        initViewPager()
        initTabLayout()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_advertise_mange
    }

    companion object {
        fun start(activity: FragmentActivity?) {
            val starter = Intent(activity, AdvertiseManageActivity::class.java)
            activity?.startActivity(starter)
        }
    }

    private fun initTabLayout() {
        // Titles follow the order of getFragments: position 0 is buy and 1 is sell, matching the
        // pager pages.
        mDataList = arrayListOf<String>(getString(R.string.str_buy), getString(R.string.str_sell)).toList()
        val mPagerAdapter = FragmentsPagerAdapter(supportFragmentManager, getFragments())
        // Swiping is off, so pages change only through SimplePagerListerner or setCurrentItem
        // calls.
        mViewpager.setScrollable(false)
        mViewpager.setAdapter(mPagerAdapter)
        // Called after mDataList is assigned, because the title adapter is built from that list.
        initMagicIndicator()
    }


    private var mDataList: List<String>? = null

    private fun initViewPager() {
        // throttleFirst lets the first tap through and drops any others in the next 500 ms, so a
        // quick double tap opens only one publish screen.
        tvOtcOrdersss.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            OtcPubAdvActivity.start(this, "")
        }
        mOtcBuyFragment = OtcAdBuyFragment()
        mOtcSellFragment = OtcAdSellFragment()
    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adjustMode = true
        val magicQuestionAnswerAdapter = TextSizeTitleAdapter(this, mDataList, this)
        commonNavigator.adapter = magicQuestionAnswerAdapter
        magicIndicator.navigator = commonNavigator
        // Binding keeps the indicator in step with the pager's page changes.
        ViewPagerHelper.bind(magicIndicator, mViewpager)
    }

    private fun getFragments(): List<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(mOtcBuyFragment)
        fragments.add(mOtcSellFragment)
        return fragments
    }

    /**
     * The title adapter received this activity as its listener. The index selects the same
     * position in the fragment list.
     */
    override fun SimplePagerListerner(index: Int) {
        mViewpager.setCurrentItem(index)
    }

    private fun showOrderAdPop() {
        // An existing popup is reused: d(toolbar) runs only when B() returns false, and its views
        // and listeners are not set up again.
        if (mOrderAdPopup != null) {
            if (!mOrderAdPopup!!.B()!!) {
                mOrderAdPopup?.d(toolbar)
            }
            return
        }
        // Scales y from 0 to 1 with x fixed at 1 over 200 ms. The dismiss animation runs the
        // reverse, from 1 to 0.
        val showAnimation = ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f)
        val dismissAnimation = ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f)
        showAnimation.duration = 200
        dismissAnimation.duration = 200
        mOrderAdPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_orderad)
                .config(QuickPopupConfig().d(Gravity.RIGHT).h(ScreenUtils.getScreenWidth()).b(showAnimation).a(dismissAnimation))
                .show(toolbar)
        // Views come from the popup's d(). Each lookup is null-safe, so a missing id just leaves
        // that action unset.
        val tvorderlist = mOrderAdPopup?.d()?.findViewById<TextView>(R.id.tvorderlist)
        val tvadvslist = mOrderAdPopup?.d()?.findViewById<TextView>(R.id.tvadvslist)
        val tvpubad = mOrderAdPopup?.d()?.findViewById<TextView>(R.id.tvpubad)
        tvorderlist?.text = getString(R.string.orderlists)
        tvorderlist?.setOnClickListener {
            OtcOrderListActivity.start(this)
            mOrderAdPopup?.b()
        }
        tvadvslist?.setVisibility(View.GONE)
        // Publishing first fetches the payment methods, so the publish screen opens only when at
        // least one exists.
        tvpubad?.setOnClickListener {
            requestApi.getPayList()
                    .compose(RxUtils.applySchedulers(this, true))
                    .map(ResponseDataFunction())
                    .subscribe(object : ErrorHandleSubscriber<ArrayList<OtcPayAway>>(appComponent.rxErrorHandler()) {
                        override fun onNext(t: ArrayList<OtcPayAway>) {
                            // An empty list, size 0, leads to the bind prompt instead of the
                            // publish screen. Either branch then calls b() on the order popup.
                            if (t.isEmpty()) {
                                showBindPaywayPopup()
                                mOrderAdPopup?.b()
                                return
                            }
                            OtcPubAdvActivity.start(this@AdvertiseManageActivity, "")
                            mOrderAdPopup?.b()
                        }

                        override fun onError(t: Throwable) {
                            super.onError(t)
                        }
                    })
        }
    }

    /**
     * Builds a centered prompt from popup_follow_unwind_new and fills it with bind-payment texts.
     * Confirming opens OtcPayManagerActivity.
     */
    private fun showBindPaywayPopup() {
        val mPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_follow_unwind_new)
                .config(QuickPopupConfig().d(Gravity.CENTER))
                .c()
        val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.setText(getString(R.string.go_bind))
        tvTitle?.setText(getString(R.string.bindpayways))
        tvDesc?.setText(getString(R.string.bindpaywaysss))
        tvSure?.setOnClickListener {
            OtcPayManagerActivity.start(this)
            mPopup.b()
        }
        // Cancel only calls b() on this popup, through DismissClickListener.
        tvCancel?.setOnClickListener(DismissClickListener(mPopup))
    }


    /**
     * Takes the ad goodId off the market. On success it shows a toast and reloads both lists, so
     * whichever tab holds the ad is refreshed. Errors go to the shared rxErrorHandler through
     * super.onError.
     */
    fun downAdvs(goodId: String) {
        requestApi.offOneGoods(OffAdvVo(goodId))
                .compose(RxUtils.applySchedulers(this))
                .map(EmptyDataMessageFunction())
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: String) {
                        ToastUtils.showShort(getString(R.string.down_success))
                        mOtcBuyFragment.requestOtcTransList()
                        mOtcSellFragment.refreshList()
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

    /**
     * The request sends the opposite of status: "ON" becomes "STOP", and any other value, such as
     * "STOP" or "off", becomes "ON".
     */
    fun startAndStopOrder(goodid: String, status: String) {
        var statusss = ""
        statusss = if (status == "ON") {
            "STOP"
        } else {
            "ON"
        }
        requestApi.startStopGoods(StartStopGoodsVo(goodid, statusss))
                .compose(RxUtils.applySchedulers(this))
                .map(EmptyDataMessageFunction())
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: String) {
                        // statusss holds the value that was sent, so the toast reflects the
                        // requested state, not the incoming status.
                        if (statusss == "ON") {
                            ToastUtils.showShort(getString(R.string.getordersuc))
                        } else {
                            ToastUtils.showShort(getString(R.string.stop_recordsuc))

                        }
                        // Both lists reload whichever tab holds goodid.
                        mOtcBuyFragment.requestOtcTransList()
                        mOtcSellFragment.refreshList()
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }
                })
    }

}
