/*
 * Hosts the C2C trading screen: a two-page buy/sell pager with a tab indicator, plus a top-right
 * menu popup that leads to order lists, payment methods, ad management and ad publishing.
 * setupFragmentComponent must run before initData, because it creates the Retrofit services and
 * keeps the AppComponent that the popup's click handlers use later. initData sets tabTitles before
 * initMagicIndicator reads them. Title taps come back through selectPage to move the pager.
 * Publishing an ad chains two requests, payment methods first and then KYC settings. The result
 * either prompts the user to bind a payment method, posts an OtcDetailVo event, or opens the ad
 * editor.
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ScreenUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.callback.SimplePagerListener
import io.orange.exchange.mvp.adapter.FragmentsPagerAdapter
import io.orange.exchange.mvp.adapter.TextSizeTitleAdapter
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.response.KycInfo
import io.orange.exchange.mvp.entity.response.OtcDetailVo
import io.orange.exchange.mvp.entity.response.OtcPayAway
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.otc.OtcOrderListActivity
import io.orange.exchange.mvp.ui.otc.OtcPayManagerActivity
import io.orange.exchange.mvp.ui.otc.OtcPubAdvActivity
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.fragment_optionaltrade.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.simple.eventbus.EventBus
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup
import java.util.concurrent.TimeUnit

/**
 * Has no presenter of its own. Network calls go straight through the Retrofit services built in
 * setupFragmentComponent, and the fragment receives tab-title taps as a SimplePagerListener.
 */
class TradeTabFragment : ExchangeBaseFragment<IPresenter>(), SimplePagerListener {

    private lateinit var c2cApi: C2CApi
    private lateinit var otcApi: OtcApi
    private lateinit var mineApi: MineApi
    /**
     * Kept so the nested subscribers created on menu clicks can reach rxErrorHandler long after
     * setup has returned.
     */
    private lateinit var appComponent: AppComponent

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // All three services come from the same repository manager, and they must exist before any
        // popup click handler fires.
        c2cApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
        otcApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
        mineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun setData(data: Any?) {
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_optionaltrade, container, false)
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // throttleFirst lets only the first click in each 500 ms window through, so a quick double
        // tap cannot build the popup or start an activity twice.
        iv_popmenu.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            showOrderAdPopup()
        }
        iv_setting.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            OtcOrderListActivity.start(requireActivity())
        }
        // Index 0 is buy and index 1 is sell, matching the order in createFragments. Assigning it
        // here must come before initMagicIndicator, which reads it.
        tabTitles = listOf(getString(R.string.iwantbuy), getString(R.string.iwantsell))
        val mPagerAdapter = FragmentsPagerAdapter(childFragmentManager, createFragments())
        viewPager.isScanScroll = false
        viewPager.adapter = mPagerAdapter
        initMagicIndicator()
    }

    /**
     * Reading it before initData assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var tabTitles: List<String>

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(activity)
        // adjustMode makes the titles share the navigator's width instead of scrolling, so with
        // only two tabs the scroll pivot has little effect.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adjustMode = true
        // Passing this as the listener routes a title tap to selectPage.
        val magicQuestionAnswerAdapter =
            TextSizeTitleAdapter(activity, tabTitles, this)
        commonNavigator.adapter = magicQuestionAnswerAdapter
        magicIndicator.navigator = commonNavigator

        // Binding keeps the indicator in step when the pager's page changes, so the indicator and
        // the pager stay in sync in both directions.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }

    /**
     * Stays null until the first menu tap. After that the same popup, with its listeners, is
     * reused for every later tap.
     */
    private var orderAdPopup: QuickPopup? = null

    /**
     * The first call builds the popup, shows it and wires its items. Later calls only reshow it
     * when it is hidden. This means the business section's visibility is decided only once, from
     * the user info present at build time.
     */
    private fun showOrderAdPopup() {
        if (null == orderAdPopup) {


            // The x scale stays at 1 while the y scale runs 0→1 (and 1→0 on dismiss). With the
            // default pivot at the top-left, the menu unfolds downward and folds back up.
            val showAnimation = ScaleAnimation(1.0f, 1.0f, 0.0f, 1f)
            val dismissAnimation = ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f)
            showAnimation.duration = 200
            dismissAnimation.duration = 200

            // Anchored to rl_popmenu and aligned right. The width is capped at the screen width.
            orderAdPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_orderad)
                .config(
                    QuickPopupConfig()
                        .gravity(Gravity.RIGHT)
                        .maxWidth(ScreenUtils.getScreenWidth())
                        .withShowAnimation(showAnimation)
                        .withDismissAnimation(dismissAnimation)
                ).show(rl_popmenu)

            // The lookups use safe calls, so an id that is missing from popup_orderad leaves that
            // item without a listener instead of crashing.
            val tvorderlist = orderAdPopup?.contentView?.findViewById<TextView>(R.id.tvorderlist)
            val tvadvslist = orderAdPopup?.contentView?.findViewById<TextView>(R.id.tvadvslist)
            val tvpubad = orderAdPopup?.contentView?.findViewById<TextView>(R.id.tvpubad)
            val llbussiness = orderAdPopup?.contentView?.findViewById<LinearLayout>(R.id.llbussiness)
            tvorderlist?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    OtcPayManagerActivity.start(requireActivity())
                    orderAdPopup?.dismiss()
                }

            })

            // Only an explicit true shows the business section. A null userInfo, a null flag or
            // false all hide it.
            if (UserManager.holder.instance.userInfo?.isAcceptance != null
                && UserManager.holder.instance.userInfo?.isAcceptance!!
            ) {
                llbussiness?.visibility = View.VISIBLE
            } else {
                llbussiness?.visibility = View.GONE
            }

            tvadvslist?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    AdvertiseManageActivity.start(requireActivity())
                    orderAdPopup?.dismiss()
                }
            })

            tvpubad?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    // First step of publishing: fetch the user's payment methods. Failures go to
                    // the shared rxErrorHandler, and neither the KYC request nor navigation
                    // happens.
                    otcApi.getPayList()
                        .compose(RxUtils.rxTransformers.bind(this@TradeTabFragment, true))
                        .map(ResponseDataFunction())
                        .subscribe(object :
                            ErrorHandleSubscriber<ArrayList<OtcPayAway>>(appComponent.rxErrorHandler()) {
                            override fun onNext(list: ArrayList<OtcPayAway>) {
                                // With no payment method bound, the user is asked to bind one and
                                // the KYC request is skipped entirely.
                                if (list.isEmpty()) {
                                    showBindPaywayPopup()
                                    orderAdPopup?.dismiss()
                                    return
                                }

                                // Bound to the hosting activity cast to IView, so the activity
                                // must implement IView or this cast throws ClassCastException.
                                mineApi.getKycInfo(CheckAccountVo("", "",""))
                                    .compose(RxUtils.rxTransformers.bind(requireActivity() as IView, false))
                                    .map(ResponseDataFunction())
                                    .subscribe(object :
                                        ErrorHandleSubscriber<ArrayList<KycInfo>>(appComponent.rxErrorHandler()) {
                                        override fun onNext(kycArr: ArrayList<KycInfo>) {
                                            // Each array holds flags for one settings level: index
                                            // 0 withdraw, 1 contract, 2 otc. A flag is true only
                                            // when the matching field equals exactly 1.
                                            val kyc0Lev = arrayOf(false, false, false)
                                            val kyc1Lev = arrayOf(false, false, false)
                                            val kyc2Lev = arrayOf(false, false, false)
                                            val kyc3Lev = arrayOf(false, false, false)

                                            // Example: an entry {KYC_LEVEL_2, withdraw=1,
                                            // contract=0, otc=1} yields kyc2Lev = [true, false,
                                            // true]. Entries with any other type are ignored.
                                            // Repeated entries for one level can only set flags,
                                            // never clear them.
                                            kycArr.forEach {
                                                when (it.kycSettingType) {
                                                    "KYC_LEVEL_1" -> {
                                                        if (it.withdraw == 1) {
                                                            kyc1Lev[0] = true
                                                        }
                                                        if (it.contract == 1) {
                                                            kyc1Lev[1] = true
                                                        }
                                                        if (it.otc == 1) {
                                                            kyc1Lev[2] = true
                                                        }
                                                    }
                                                    "KYC_LEVEL_2" -> {
                                                        if (it.withdraw == 1) {
                                                            kyc2Lev[0] = true
                                                        }
                                                        if (it.contract == 1) {
                                                            kyc2Lev[1] = true
                                                        }
                                                        if (it.otc == 1) {
                                                            kyc2Lev[2] = true
                                                        }
                                                    }
                                                    "KYC_LEVEL_3" -> {
                                                        if (it.withdraw == 1) {
                                                            kyc3Lev[0] = true
                                                        }
                                                        if (it.contract == 1) {
                                                            kyc3Lev[1] = true
                                                        }
                                                        if (it.otc == 1) {
                                                            kyc3Lev[2] = true
                                                        }
                                                    }
                                                    "KYC_LEVEL_0" -> {
                                                        if (it.withdraw == 1) {
                                                            kyc0Lev[0] = true
                                                        }
                                                        if (it.contract == 1) {
                                                            kyc0Lev[1] = true
                                                        }
                                                        if (it.otc == 1) {
                                                            kyc0Lev[2] = true
                                                        }
                                                    }
                                                }
                                            }

                                            // The menu closes before the decision below, whichever
                                            // branch runs.
                                            orderAdPopup?.dismiss()
                                            // Map the user's level to the settings level that applies to it
                                            var userKycLevel = "KYC_LEVEL_0"
                                            // Each user level checks the settings one level below
                                            // it, and a null or unrecognised level falls back to
                                            // KYC_LEVEL_0. Example: a KYC_LEVEL_2 user is judged
                                            // by kyc2Lev's neighbour below, kyc1Lev.
                                            when (UserManager.holder.instance.userInfo?.kycLevel) {
                                                "KYC_LEVEL_0" -> {
                                                    userKycLevel = "KYC_LEVEL_0"
                                                }
                                                "KYC_LEVEL_1" -> {
                                                    userKycLevel = "KYC_LEVEL_0"
                                                }
                                                "KYC_LEVEL_2" -> {
                                                    userKycLevel = "KYC_LEVEL_1"
                                                }
                                                "KYC_LEVEL_3" -> {
                                                    userKycLevel = "KYC_LEVEL_2"
                                                    // A KYC_LEVEL_3 user is judged by KYC_LEVEL_3
                                                    // settings only when realNameState is 2. Otherwise
                                                    // that user is judged by KYC_LEVEL_2.
                                                    if (UserManager.holder.instance.userInfo?.realNameState == 2) {
                                                        userKycLevel = "KYC_LEVEL_3"
                                                    }
                                                }
                                            }
                                            // Index 2 of each level holds whether OTC is allowed
                                            if (userKycLevel == "KYC_LEVEL_0" && !kyc0Lev[2]) {
                                                EventBus.getDefault()
                                                    ?.post(OtcDetailVo(""))
                                            } else if (userKycLevel == "KYC_LEVEL_1" && !kyc1Lev[2]) {
                                                EventBus.getDefault()
                                                    ?.post(OtcDetailVo(""))
                                            } else if (userKycLevel == "KYC_LEVEL_2" && !kyc2Lev[2]) {
                                                EventBus.getDefault()
                                                    ?.post(OtcDetailVo(""))
                                            } else if (userKycLevel == "KYC_LEVEL_3" && !kyc3Lev[2]) {
                                                EventBus.getDefault()
                                                    ?.post(OtcDetailVo(""))
                                            } else {
                                                OtcPubAdvActivity.start(requireActivity(), "")
                                            }
                                        }
                                    })

                            }

                            // Adds nothing beyond ErrorHandleSubscriber's own handling, which
                            // passes the error to the shared rxErrorHandler.
                            override fun onError(t: Throwable) {
                                super.onError(t)
                            }
                        })
                }

            })
        } else if (!orderAdPopup!!.isShowing) {
            // The isShowing check prevents a second show on the same anchor while the menu is
            // already open.
            orderAdPopup!!.showPopupWindow(rl_popmenu)
        }

    }

    /**
     * A new centered dialog is built on every call, reusing the popup_follow_unwind_new layout
     * with its title, description and confirm text replaced for payment binding.
     */
    private fun showBindPaywayPopup() {
        val mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_follow_unwind_new)
            .config(
                QuickPopupConfig().gravity(Gravity.CENTER)
            ).show()
        val tvSure = mPopup?.contentView?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.contentView?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.contentView?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.contentView?.findViewById<TextView>(R.id.tvDesc)

        tvSure?.text = getString(R.string.go_bind)
        tvTitle?.text = getString(R.string.bindpayways)
        tvDesc?.text = getString(R.string.bindpaywaysss)

        // Confirming opens payment-method management and then closes the dialog. Cancel only
        // closes it.
        tvSure?.setOnClickListener { _ ->
            OtcPayManagerActivity.start(requireActivity())
            mPopup.dismiss()
        }
        tvCancel?.setOnClickListener(DismissClickListener(mPopup))
    }

    /**
     * A nested, non-inner class, so it holds only the popup it dismisses and no reference to the
     * fragment.
     */
    private class DismissClickListener(private val mPopup: QuickPopup) : View.OnClickListener {
        override fun onClick(it: View?) {
            mPopup.dismiss()
        }

    }

    /**
     * The page order must match tabTitles, because the indicator and the pager are tied by index.
     */
    private fun createFragments(): List<Fragment> {
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(C2cOptionalUsdtFragment())
        fragments.add(C2cOptionalUsdtSellFragment())
        return fragments
    }

    /**
     * Called by the title adapter when a tab title is tapped: 0 moves to buy, 1 to sell.
     */
    override fun selectPage(index: Int) {
        viewPager.currentItem = index
    }
}
