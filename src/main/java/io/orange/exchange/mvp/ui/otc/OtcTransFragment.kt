/*
 * Hosts the OTC exchange screen. It loads the tradable currency list and the user profile, builds
 * a buy page and a sell page in a ViewPager linked to a TabLayout, and lets the user switch the
 * current pair from a bottom popup. The current pair lives in curTokenName, curUnitName and
 * curTradePair. The currency-list callback and the popup's item click write these fields, and the
 * public getters expose them. A trade starts in showBuyAndSellPopup, which checks the cached
 * UserInfo and then opens an entry popup whose quantity and total fields convert into each other.
 * Confirming posts the order through requestOrder, and setupFragmentComponent must run before
 * initData because every request needs the services and AppComponent it stores.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.base.AdapterViewPager
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.BindPhonePopup
import io.orange.exchange.customview.DecimalInputFilter
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.mvp.adapter.otc.OtcCoinAdapter
import io.orange.exchange.mvp.entity.request.WithdrawOt
import io.orange.exchange.mvp.entity.response.CertifySign
import io.orange.exchange.mvp.entity.response.OTCCurrency
import io.orange.exchange.mvp.entity.response.OtcOrderDetail
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.mvp.entity.response.OtccreateOrderVo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.mine.BindPhoneActivity
import io.orange.exchange.mvp.ui.mine.CertifySelectionActivity
import io.orange.exchange.mvp.ui.mine.TransPwdActivity
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

/** MainActivity holds this OTC tab as OtcNotOpenFragment. */
typealias OtcNotOpenFragment = OtcTransFragment
/** The buy/sell pages and the face-verification listeners call this screen OtcTransActivity. */
typealias OtcTransActivity = OtcTransFragment

/**
 * 兑换
 */
class OtcTransFragment : ExchangeBaseFragment<IPresenter>(), IView {


    /**
     * Created anew in initViewPager when the currency list arrives. showBuyAndSellPopup reads the
     * current order item from them, and the coin popup's item click asks them to refresh.
     */
    private lateinit var mOtcBuyFragment: OtcBuyFragment
    private lateinit var mOtcSellFragment: OtcSellFragment
    /**
     * Kept so the coin popup can retitle them when the pair changes; null until initTabLayout
     * runs.
     */
    private var tabBuy: TabLayout.Tab? = null
    private var tabSell: TabLayout.Tab? = null
    private lateinit var requestApi: OtcApi
    private lateinit var mMineApi: MineApi
    /**
     * Filled by requestFaceIdForOtc just before openCloudFaceService reads it;
     * openCloudFaceService does nothing while this is null.
     */
    private var mCertifySign: CertifySign? = null
    /**
     * Latest profile from requestUserInfo. While it is null, showBuyAndSellPopup treats the phone
     * as unbound, so the bind-phone prompt appears.
     */
    private var mUserInfo: UserInfo? = null
    /**
     * Replaced on every showBuyAndSellPopup call. The cancel button and a successful order both
     * act on whichever trade popup is stored here at that moment.
     */
    private var mBuyAndSellPopup: QuickPopup? = null//买入或卖出弹框
    /**
     * Built on the first opening of the coin list and reused afterwards, so its adapter and tab
     * listeners exist only once.
     */
    private var mAllOtcCoinsPopup: QuickPopup? = null//所有币种
    private var mBindPhonePopup: BindPhonePopup? = null
    private lateinit var  appComponent:com.jess.arms.di.component.AppComponent
    /**
     * Stores the component and obtains both Retrofit services. The lateinit fields it sets are
     * read by every request below; reading them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun setupFragmentComponent(appComponent: com.jess.arms.di.component.AppComponent) {
        this.appComponent=appComponent
        requestApi = appComponent.repositoryManager()
            .obtainRetrofitService(OtcApi::class.java)

        mMineApi = appComponent.repositoryManager()
            .obtainRetrofitService(MineApi::class.java)
    }

    /**
     * The two requests are independent and asynchronous. The pages and tabs are built only when
     * the currency list returns, while the profile fills mUserInfo separately, so a trade started
     * before it arrives sees no profile.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        initWidget()
        requestOtcCurrencyList()
        requestUserInfo()
    }

    override fun setData(data: Any?) {
    }


    var userId: String = ""
    /**
     * Inflates without attaching to the container, as a fragment view must. initWidget and the
     * other helpers reach their widgets through requireView, so they depend on this view existing.
     */
    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.activity_otc_trans, container,
            false
        )

    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        requireView().findViewById<ImageView>(R.id.ivNavigation).visibility = View.GONE
        // Gives the robot icon a listener that does nothing, so taps on it do nothing.
        requireView().findViewById<ImageView>(R.id.ivRobot).setOnClickListener(
            NoOpClickListener()
        )
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
               showAllOtcCoinsPopup()
            }
        })
        requireView().findViewById<ImageView>(R.id.ivOtherSelection).setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                OtcPayManagerActivity.start(requireActivity())
            }
        })
        //跳转到otc交易记录
        requireView().findViewById<ImageView>(R.id.tvOtcOrder).clicks()
            .throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe(object : Consumer<Unit> {
                // Because of throttleFirst, only the first click in each 500 ms window gets
                // through, so a quick double tap opens the order list once.
                override fun accept(it: Unit) {
                    OtcOrderListActivity.start(requireActivity())
                }
            })
    }

    /**
     * 初始化TabLayout
     */
    private fun initTabLayout() {
        // Fixed mode lays both tabs out at once instead of making them scroll.
        requireView().findViewById<TabLayout>(R.id.mTabLayout).setTabMode(TabLayout.MODE_FIXED)
        tabBuy = requireView().findViewById<TabLayout>(R.id.mTabLayout).newTab()
        tabSell = requireView().findViewById<TabLayout>(R.id.mTabLayout).newTab()
        //修改Tab的Text
        tabBuy?.text = "买入" + curTokenName
        tabSell?.text = "出售" + curTokenName
        //将TabLayout和ViewPager进行关联，让两者联动起来
        requireView().findViewById<TabLayout>(R.id.mTabLayout).addTab(tabBuy!!)
        requireView().findViewById<TabLayout>(R.id.mTabLayout).addTab(tabSell!!)
        requireView().findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Pushes tab selection into the pager. The opposite direction, pager to tab, is
                // wired in initViewPager.
                requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * 初始化FragmentViewPager
     */
    private fun initViewPager() {
        // Swiping the pager moves the selected tab, which keeps the two widgets in step with the
        // tab listener above.
        requireView().findViewById<ViewPager>(R.id.mViewPager)
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.mTabLayout)))
        val mFraList = ArrayList<Fragment>()
         mOtcBuyFragment = OtcBuyFragment()
         mOtcSellFragment = OtcSellFragment()
        // Instances that were just constructed report isAdded as false, so both pages enter the
        // list in buy, sell order.
        if (!mOtcBuyFragment.isAdded) {
            mFraList.add(mOtcBuyFragment)
        }
        if (!mOtcSellFragment.isAdded) {
            mFraList.add(mOtcSellFragment)
        }
        requireView().findViewById<ViewPager>(
            R.id.mViewPager
        ).adapter =
            AdapterViewPager(childFragmentManager, mFraList)
        // Starts on the buy page, index 0.
        requireActivity().findViewById<ViewPager>(R.id.mViewPager).currentItem = 0
        // Two pages fit within this limit, so both pages stay retained while the user switches
        // between them.
        requireView().findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = 2
    }

    /**
     * Current pair state. curTokenName holds the currency's symbol and curUnitName its nameEn. For
     * example, symbol AAA with nameEn CNY gives the title AAA/CNY, curTradePair CNY/AAA and tab
     * text 出售AAA.
     */
    private var curTokenName = ""
    private var curUnitName = ""
    var curTradePair = ""
    /**
     * 获取otc币种交易对
     */
    fun getTradePair(): String {
        return curTradePair
    }

    /**
     * getLegalcoin and initLanguage both return curUnitName; getSymbol2 returns curTokenName.
     */
    fun getLegalcoin(): String = curUnitName
    fun getSymbol2(): String = curTokenName
    fun initLanguage(): String = curUnitName

    /**
     *  显示所有币币交易对popup
     */
    private fun showAllOtcCoinsPopup() {
        // Nothing opens until requestOtcCurrencyList has stored a non-empty list.
        if (mCurrencyList.isEmpty()) return
        // An existing popup is reused rather than rebuilt. d() is called with the title view only
        // when B() returns false, and the method then returns either way.
        if (null != mAllOtcCoinsPopup) {
            if (mAllOtcCoinsPopup?.B() == false) {
                mAllOtcCoinsPopup?.d(requireView().findViewById<TextView>(R.id.tvTitle))
            }
            return
        }
        // Both animations scale only vertically: show grows from 0 to full height and dismiss
        // shrinks back to 0, each over 200 ms.
        val showAnimation: Animation =
            ScaleAnimation(1f, 1f, 0.0f, 1f)
        val dismissAnimation: Animation =
            ScaleAnimation(1f, 1f, 1.0f, 0f)
        showAnimation.duration = 200
        dismissAnimation.duration = 200
        // The builder receives the layout, a config of bottom-centre gravity, the full screen
        // width and both animations, and finally the title view.
        mAllOtcCoinsPopup = QuickPopupBuilder.a(requireActivity())
            .a(R.layout.popup_all_otc_coins)
            .a(
                j()
                    .d(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                    .h(ScreenUtils.getScreenWidth())
                    .b(showAnimation)
                    .a(dismissAnimation)
            )
            .a(requireView().findViewById<TextView>(R.id.tvTitle))
        // All lookups go through the popup's content view and may return null, so every later use
        // is null-safe.
        val rvAllOtcCoins = mAllOtcCoinsPopup?.d()?.findViewById<RecyclerView>(R.id.rvAllOtcCoins)
        val llCharge = mAllOtcCoinsPopup?.d()?.findViewById<LinearLayout>(R.id.llCharge)
        val tvCharge = mAllOtcCoinsPopup?.d()?.findViewById<TextView>(R.id.tvCharge)
        val chargeUnderline = mAllOtcCoinsPopup?.d()?.findViewById<View>(R.id.chargeUnderline)
        val llWithdraw = mAllOtcCoinsPopup?.d()?.findViewById<LinearLayout>(R.id.llWithdraw)
        val tvWithdraw = mAllOtcCoinsPopup?.d()?.findViewById<TextView>(R.id.tvWithdraw)
        val withdrawUnderline = mAllOtcCoinsPopup?.d()?.findViewById<View>(R.id.withdrawUnderline)
        // One adapter serves both tabs. The two tab listeners swap its data between the CNY and
        // USD lists and move the underline and theme colour to the chosen tab.
        val lAdapter = OtcCoinAdapter()
        // When no USD pairs were returned, the USD tab is hidden, leaving only the CNY list.
        if(null!=llWithdraw) llWithdraw.visibility = if (mCurrencyListUSD.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (null!=llCharge)
        llCharge.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                chargeUnderline?.visibility = View.VISIBLE
                withdrawUnderline?.visibility = View.INVISIBLE
                tvCharge?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.themeColor));
                tvWithdraw?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.common_gray_line));
                lAdapter.setNewData(mCurrencyListCNY)
            }
        })
        if (null!=llWithdraw)
        llWithdraw.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                chargeUnderline?.visibility = View.INVISIBLE
                withdrawUnderline?.visibility = View.VISIBLE
                tvCharge?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.common_gray_line));
                tvWithdraw?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.themeColor));
                lAdapter.setNewData(mCurrencyListUSD)
            }
        })
        // Three columns, scrolling vertically.
        rvAllOtcCoins?.layoutManager = GridLayoutManager(requireActivity(), 3, RecyclerView.VERTICAL, false)
        // Picking a currency rewrites the shared pair fields, the tab texts and the title, then
        // asks each page that is attached to reload its list. After that the picker is closed
        // through b().
        lAdapter.setOnItemClickListener { adapter, view, position ->
            val item: OTCCurrency = adapter.data!![position] as OTCCurrency
            curTokenName = item.symbol
            curUnitName=item.nameEn
            curTradePair = item.nameEn + "/" + item.symbol
            tabBuy?.text = "购买" + curTokenName
            tabSell?.text = "出售" + curTokenName
            requireView().findViewById<TextView>(R.id.tvTitle).text=item.symbol+"/"+item.nameEn

            if (mOtcBuyFragment.isAdded) {
                mOtcBuyFragment.refreshList()
            }
            if (mOtcSellFragment.isAdded) {
                mOtcSellFragment.refreshList()
            }
            mAllOtcCoinsPopup?.b()
        }
        rvAllOtcCoins?.adapter = lAdapter
        // The picker always opens on the CNY list, with the CNY tab styled as selected by default.
        lAdapter.setNewData(mCurrencyListCNY)
    }

    /**
     * 买入或者出售
     * @param buySellType=1买入 buySellType=2出售
     */
    fun showBuyAndSellPopup(buySellType: Int) {
        // Gates run in a fixed order and stop at the first failure: a bound phone, realNameState
        // equal to 2, and for selling (type 2) a set trade password. Each failure shows its own
        // prompt instead of the trade popup.
        if (mUserInfo?.mobile.isNullOrEmpty()){
            showBindPhonePopup()
            return
        }
        if (mUserInfo?.realNameState!=2){
            showRealNamePopup()
            return
        }
        if (buySellType==2){
            if (!mUserInfo?.transPassState!!){
                showSetTransPassWordPopup()
                return
            }
        }
        // Type 1 reads the buy page's current order item and any other type reads the sell page's.
        // With no item, the method returns without building a popup.
        val otcTransOrder=
        if (buySellType==1) mOtcBuyFragment.getCurOtcTransOrderItem() else  mOtcSellFragment.getCurOtcTransOrderItem()
        if (otcTransOrder==null) return
        // A fresh popup with centred gravity and screen width is built on each call and stored in
        // mBuyAndSellPopup.
        val otcRequestEntity =
            QuickPopupBuilder.a(requireActivity())?.a(R.layout.popup_otc_buy)
                ?.a(
                    j().d(Gravity.CENTER)
                        .h(ScreenUtils.getScreenWidth())
                )?.c()
        mBuyAndSellPopup = otcRequestEntity
        val tvTitle = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvCoinType = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvCoinType)
        val tvLimitAmount = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvLimitAmount)
        val tvAbleAmount = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvAbleAmount)
        val etBuyOrSellAmount = otcRequestEntity?.d()?.findViewById<FocusEditText>(R.id.etBuyOrSellAmount)
        val tvBuyOrSellCoinName = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvBuyOrSellCoinName)
        val etBuyOrSell = otcRequestEntity?.d()?.findViewById<FocusEditText>(R.id.etBuyOrSell)
        val tvBuyOrSellUnit = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvBuyOrSellUnit)
        val etTransPwd = otcRequestEntity?.d()?.findViewById<EditText>(R.id.etTransPwd)
        val ivShowPwd = otcRequestEntity?.d()?.findViewById<ImageView>(R.id.ivShowPwd)
        val llTransPwd = otcRequestEntity?.d()?.findViewById<LinearLayout>(R.id.llTransPwd)
        val btnCancel = otcRequestEntity?.d()?.findViewById<TextView>(R.id.btnCancel)
        val btnSure = otcRequestEntity?.d()?.findViewById<TextView>(R.id.btnSure)
        val tvLimit = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvLimit)
        val tvPrice = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvPrice)
        val tvSubAmount = otcRequestEntity?.d()?.findViewById<TextView>(R.id.tvSubAmount)
        val ivAlipay = otcRequestEntity?.d()?.findViewById<ImageView>(R.id.ivAlipay)
        val ivWechat = otcRequestEntity?.d()?.findViewById<ImageView>(R.id.ivWechat)
        val ivBank = otcRequestEntity?.d()?.findViewById<ImageView>(R.id.ivBank)
        // paymentType holds codes 1, 2 and 3, either alone or comma-separated, and each code
        // reveals one icon: 1 ivBank, 2 ivAlipay, 3 ivWechat. For example, "1,3" shows ivBank and
        // ivWechat. Unknown codes are ignored, and an empty value shows none.
        val pWallet=otcTransOrder.paymentType
        if (!pWallet.isNullOrEmpty()){
            if (pWallet.contains(",")){
                val splitSign = ","
                val split = pWallet.split(splitSign)
                if (split.isEmpty()) return
                split.forEach {
                      when (it){
                          "1"-> ivBank?.visibility=View.VISIBLE
                          "2"-> ivAlipay?.visibility=View.VISIBLE
                          "3"-> ivWechat?.visibility=View.VISIBLE
                      }
                }
            }else{
                when (pWallet) {
                    "1"-> ivBank?.visibility=View.VISIBLE
                    "2"-> ivAlipay?.visibility=View.VISIBLE
                    "3"-> ivWechat?.visibility=View.VISIBLE
                }
            }
        }
        val price=otcTransOrder.price


        tvCoinType?.text=MoneyFormatter.formatSixDecimalsPlain(price.toDouble())+" "+curUnitName
        // The limit line reads minAmount~quantity in the fiat unit, and the remaining line shows
        // syAmount in the token.
        tvLimitAmount?.text=MoneyFormatter.formatSixDecimalsPlain(otcTransOrder.minAmount.toDouble())+"~"+MoneyFormatter.formatSixDecimalsPlain(otcTransOrder.quantity.toDouble())+" "+curUnitName
        tvAbleAmount?.text=MoneyFormatter.formatSixDecimalsPlain(otcTransOrder.syAmount.toDouble())+" "+curTokenName
        tvBuyOrSellCoinName?.text=curTokenName
        tvBuyOrSellUnit?.text=curUnitName
        // The password field accepts digits only and starts masked.
        etTransPwd?.inputType=InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // Quantity accepts four decimals. The total accepts two when the unit label reads CNY and
        // four otherwise.
        limitDecimal(etBuyOrSellAmount, 4)
        limitDecimal(etBuyOrSell, if(tvBuyOrSellUnit?.text == "CNY") 2 else 4)
        if (buySellType==1) {
            etBuyOrSellAmount?.hint = "输入您的买入量"
            etBuyOrSell?.hint = "买入总计"
            llTransPwd?.visibility=View.GONE
            tvTitle?.text= "买入"+curTokenName
            tvLimit?.text="购买限额"
            tvPrice?.text="购买单价"
            tvSubAmount?.text="剩余可买"

        }else{
            etBuyOrSell?.hint="卖出总计"
            // The trade password row appears only for selling, matching the password check in the
            // confirm handler.
            llTransPwd?.visibility=View.VISIBLE
            tvLimit?.text="出售限额"
            tvPrice?.text="出售单价"
            tvSubAmount?.text="剩余可卖"
            tvTitle?.text = "卖出"+curTokenName
        }
        //设置文本监听
        val textWatcherForAmount = AmountTextWatcher(etBuyOrSell, price, tvBuyOrSellUnit)
        // Each watcher writes into the opposite field. The amount watcher sets the total to
        // quantity × price, and the money watcher sets the quantity to total ÷ price.
        val textWatcherForMoney = MoneyTextWatcher(etBuyOrSellAmount, price)
        // Each focus listener adds its watcher to the field it is set on while that field holds
        // focus and removes it on blur; AmountFocusListener's moneyInput is the quantity field
        // here. So only the focused field converts, and the setText it makes on the other field
        // does not convert back.
        val lBuyOrSellAmountListener: View.OnFocusChangeListener =
            AmountFocusListener(etBuyOrSellAmount, textWatcherForAmount)
        etBuyOrSellAmount?.onFocusChangeListener = lBuyOrSellAmountListener
        val lBuyOrSellListener: View.OnFocusChangeListener =
            MoneyFocusListener(etBuyOrSell, textWatcherForMoney)
        etBuyOrSell?.onFocusChangeListener = lBuyOrSellListener
        // Focus is requested on the total first and the quantity last, so the quantity field is
        // the final request and its watcher is the one attached.
        etBuyOrSell?.requestFocus()
        etBuyOrSellAmount?.requestFocus()
        //是否显示交易密码
        val isShowPwd = Ref.BooleanRef()
        // The password starts hidden; PasswordVisibilityToggleListener flips this shared flag on
        // each tap.
        isShowPwd.element = false
        btnCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                mBuyAndSellPopup?.b()
            }
        })
        ivShowPwd?.setOnClickListener(PasswordVisibilityToggleListener(isShowPwd, ivShowPwd, etTransPwd));
        btnSure?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                // The !! operators assume the layout supplies all three fields.
                KeyboardUtils.hideSoftInput(etBuyOrSell!!)
                KeyboardUtils.hideSoftInput(etBuyOrSellAmount!!)
                KeyboardUtils.hideSoftInput(etTransPwd!!)
                val amount=etBuyOrSellAmount!!.text.toString()
                val totalMoney=etBuyOrSell!!.text.toString()
                val tranPwd=etTransPwd!!.text.toString()
                // Checks run in order: quantity, total, total against the order's quantity, then
                // the password for selling only. Only the upper bound is compared here: with
                // quantity 5000, a total of 5000.01 is rejected and 5000 passes.
                if (amount.isEmpty()){
                    showMessage("请输入交易数量")
                    return
                }
                if (totalMoney.isEmpty()){
                    showMessage("请输入交易总额")
                    return
                }
                if (totalMoney.toDouble()>otcTransOrder.quantity.toDouble()){
                    showMessage("输入的总金额已超出最大可交易金额")
                    return
                }
                if (buySellType==2 && tranPwd.isEmpty()){
                    showMessage("请输入交易密码")
                    return
                }
                // Sends an empty face number and the pair currently held in curTradePair.
                requestOrder(otcTransOrder,buySellType,amount,totalMoney,tranPwd,"",curTradePair)
            }
        })
    }

    /**
     * 限制输入小数位
     */
    private fun limitDecimal(editText: EditText?, decimalDigits: Int) {
        // Replaces the field's whole filter array with a single DecimalInputFilter, so any filters
        // the layout declared are dropped.
        val inputFilters = ArrayList<InputFilter>()
        val inputFilter: InputFilter = DecimalInputFilter()
        (inputFilter as DecimalInputFilter).setDecimalDigits(decimalDigits)
        inputFilters.add(inputFilter)
        editText?.filters = inputFilters.toTypedArray<InputFilter>()
    }

    /**
     * facelight面部识别
     */
    private fun openCloudFaceService(
        otcTransOrder: OtcTransOrder,
        buySellType: Int,
        amount: String,
        totalMoney: String,
        transPwd:String
    ) {
        // Needs the sign that requestFaceIdForOtc stores just before calling here.
        if (mCertifySign == null) return
        val selectedHttpServiceHost: String? = UserSharedPreferences.getInstance().getHttpServiceLine()
        // An empty or unset saved host keeps the first appId and license pair.
        val useOnlyFaceIdState = selectedHttpServiceHost.isNullOrEmpty()

        val colorList = "black"
        var appId = "YOUR_FACE_APP_ID"
        var license = "YOUR_FACE_LICENSE"

        // 测试线路(sydev)使用测试的appId和license
        if (!useOnlyFaceIdState){
            if (selectedHttpServiceHost != null) {
                if (!selectedHttpServiceHost.contains("sydev")){
                    appId="YOUR_FACE_APP_ID"
                    license= "YOUR_FACE_LICENSE"
                }else{
                    appId="YOUR_FACE_TEST_APP_ID"
                    license="YOUR_FACE_TEST_LICENSE"
                }
            }
        }

        val isEnableCloseEyes = false
        val isPlayVoice =
            false
        val mode = "idCard"
        var bundle = Bundle()
        // Fills the SDK input from the certify sign's faceId, orderNo, nonce, userId and
        // signature, together with the chosen appId and license, version 1.0.0 and Mode.ACT.
        val inputData = WbCloudFaceVerifySdk.InputData(
            mCertifySign?.faceId,
            mCertifySign?.orderNo,
            appId,
            "1.0.0",
            mCertifySign?.openApiNonce,
            mCertifySign?.userId,
            mCertifySign?.openApiSign,
            FaceVerifyStatus.Mode.ACT,
            license
        )
        // The SDK options travel in this bundle under fixed keys: the success page is off, the
        // fail page is on, video upload is on, and both the eyes-closed and voice options are off.
        bundle.putSerializable("inputData", inputData)
        bundle.putBoolean("showSuccessPage", false)
        bundle.putBoolean("showFailPage", true)
        bundle.putString("colorMode", colorList)
        bundle.putBoolean("videoUpload", true)
        bundle.putBoolean("enableCloseEyes", isEnableCloseEyes)
        bundle.putBoolean("playVoice", isPlayVoice)
        bundle.putString("compareType", mode)
        // The trade details and the compare mode go to FaceLoginListener, so the verification
        // result can be tied back to this order.
        WbCloudFaceVerifySdk.getInstance().initSdk(
            requireActivity(),
            bundle,
            FaceLoginListener(this,false,otcTransOrder,buySellType,amount,totalMoney,transPwd,mode)
        )
    }
    /**
     * 显示绑定手机号popup
     *
     */
    private fun showBindPhonePopup() {
     // Builds a new prompt on each call, with no instance kept; the confirm button opens
     // BindPhoneActivity before calling b() on the prompt.
     val mPopup= QuickPopupBuilder.a(requireActivity())?.a(R.layout.popup_follow_unwind_new)
            ?.a(j().d(Gravity.CENTER))?.c()
        val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.text="去绑定"
        tvTitle?.text="绑定手机号"
        tvDesc?.text="进行法币交易需要绑定手机号，立即绑定？"
        tvSure?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                BindPhoneActivity.start(requireActivity())
                mPopup!!.b()
            }
        })
        tvCancel?.setOnClickListener(PopupCloseListener(mPopup))
    }

    /**
     * 显示实名制popup
     *
     */
    private fun showRealNamePopup() {
        // Same prompt layout as the bind-phone case. Confirming opens CertifySelectionActivity
        // with argument 1.
        val mPopup= QuickPopupBuilder.a(requireActivity())?.a(R.layout.popup_follow_unwind_new)
            ?.a(j().d(Gravity.CENTER))?.c()
        val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.text=getString(R.string.go_certifycation)
        tvTitle?.text=getString(R.string.remind)
        tvDesc?.text=getString(R.string.otc_cerifycation_remind)
        tvSure?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                CertifySelectionActivity.start(requireActivity(), 1)
                mPopup!!.b()
            }
        })
        tvCancel?.setOnClickListener(PopupDismissOnClickListener(mPopup))
    }

    /**
     * 显示设置交易密码popup
     *
     */
    private fun showSetTransPassWordPopup() {
        // Same prompt layout again. Confirming opens TransPwdActivity so a trade password can be
        // set before selling.
        val mPopup= QuickPopupBuilder.a(requireActivity())?.a(R.layout.popup_follow_unwind_new)
            ?.a(j().d(Gravity.CENTER))?.c()
        val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvTitle?.text=getString(R.string.remind)
        tvDesc?.text="当前没有设置交易密码,请设置后再进行操作"
        tvSure?.text=getString(R.string.go_setting)
        tvSure?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(it: View) {
                TransPwdActivity.start(requireActivity())
                mPopup!!.b()
            }
        })
        tvCancel?.setOnClickListener(PopupDismissListener(mPopup))
    }
    /**
     * 请求FaceId
     */
    private fun requestFaceIdForOtc(
        otcTransOrder: OtcTransOrder,
        buySellType: Int,
        amount: String,
        totalMoney: String,
        transPwd: String
    ) {
        // Requests a sign for the OTC scene. requireActivity() is cast to IView, which throws
        // ClassCastException if the host activity does not implement it.
        mMineApi.getCertifySign(
            WithdrawOt("", "OTC")
        ).compose(RxUtils.applySchedulers(requireActivity() as IView, false))
            .map(ResponseDataFunction<CertifySign>())
            .subscribe(object : ErrorHandleSubscriber<CertifySign>(appComponent.rxErrorHandler()) {
                // The sign is stored first because openCloudFaceService reads it from mCertifySign
                // rather than taking it as a parameter.
                override fun onNext(certifySign: CertifySign) {
                    mCertifySign = certifySign
                    openCloudFaceService(otcTransOrder,buySellType,amount,totalMoney,transPwd)
                }
            })
    }
    /**
     * otc 交易
     */
    fun requestOrder(
        otcTransOrder:OtcTransOrder,
        buySellType: Int,
        amount: String,
        totalMoney: String,
        transPwd: String,
        faceNo: String,
        transPair: String
    ) {
        // Type 1 maps to "1" and type 2 to "2"; any other value sends an empty string.
        var transType=""
       if (buySellType==2) transType="2"
       if (buySellType==1) transType="1"
        // The request carries the order's goodsNo, price and type, the entered amount and total,
        // the password encrypted by DESUtil.encryptThreeDESECB, the face number, the pair and the
        // ANDROID platform tag. Even an empty password, as on buys, passes through encryption.
        requestApi
            .createOrder(
                OtccreateOrderVo(otcTransOrder.goodsNo.toString(), transType,"2", otcTransOrder.price.toString(), amount,totalMoney,otcTransOrder.type,DESUtil.encryptThreeDESECB(transPwd, true),faceNo,transPair,"ANDROID","")
            ).compose(RxUtils.applySchedulers(this, true))
            .map(ResponseDataFunction<OtcOrderDetail>())
            .subscribe(object : ErrorHandleSubscriber<OtcOrderDetail>(appComponent.rxErrorHandler()) {
                // On success the profile is reloaded, the result opens as JSON in
                // OtcOrderDetailActivity, and b() is then called on the current trade popup.
                override fun onNext(t: OtcOrderDetail) {
                    requestUserInfo()
                    //跳转到otc委托详情
                    OtcOrderDetailActivity.start(requireActivity(),GsonUtils.toJson2(t))
                    mBuyAndSellPopup?.b()
                }

                // Errors go straight to the base subscriber and its RxErrorHandler; nothing on
                // screen changes here.
                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    /**
     * Has an empty body.
     */
    fun setChildObjectForPosition(view: View, poistion: Int) {
    }

    companion object {
        /**
         * Creates the fragment with no arguments bundle; all its state comes from the network
         * calls.
         */
        fun newInstance(): OtcTransFragment {
            return OtcTransFragment()
        };
    }

    /**
     * mCurrencyList is reassigned to each response, while the CNY and USD lists are cleared and
     * refilled in place.
     */
    private var mCurrencyList = ArrayList<OTCCurrency>()
    private var mCurrencyListCNY = ArrayList<OTCCurrency>()
    private var mCurrencyListUSD = ArrayList<OTCCurrency>()

    /**
     * 请求otc币种交易对列表
     */
    private fun requestOtcCurrencyList() {
        // Runs once from initData; the popup, pages and tabs all depend on its result.
        requestApi.getCurrencyList("true")
            .compose(RxUtils.applySchedulers(requireActivity() as IView))
            .map(ResponseDataFunction<ArrayList<OTCCurrency>>())
            .subscribe(object :
                ErrorHandleSubscriber<ArrayList<OTCCurrency>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<OTCCurrency>) {
                    mCurrencyList = t
                    // Clearing first keeps a repeated response from duplicating entries.
                    mCurrencyListCNY.clear()
                    mCurrencyListUSD.clear()
                    // Pairs quoted in anything but CNY or USD stay in mCurrencyList but appear on
                    // neither popup tab.
                    for (item in mCurrencyList){
                        if (item.nameEn=="CNY"){
                            mCurrencyListCNY.add(item)
                        }else{
                            if (item.nameEn=="USD"){
                                mCurrencyListUSD.add(item)
                            }
                        }
                    }
                    // The first CNY pair becomes the default selection. With no CNY pair, the
                    // names stay empty, and a later pick from the popup supplies them.
                    if (mCurrencyListCNY.isNotEmpty()) {
                        curTokenName = mCurrencyListCNY[0].symbol
                        curUnitName=mCurrencyListCNY[0].nameEn
                        curTradePair = mCurrencyListCNY[0].nameEn + "/" + mCurrencyListCNY[0].symbol
                        requireView().findViewById<TextView>(R.id.tvTitle).text=mCurrencyListCNY[0].symbol+"/"+mCurrencyListCNY[0].nameEn
                    }
                    // Pages are created before tabs, so the tab listener that reads page positions
                    // has both pages to switch between.
                    initViewPager()
                    initTabLayout()
                }
            })
    }
    /**
     * 请求用户信息
     */
    private fun requestUserInfo() {
        // Threads are set here directly instead of through RxUtils, so no loading view is tied to
        // this call; it also runs again after each successful order.
        mMineApi.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<UserInfo>())
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(t: UserInfo) {
                   mUserInfo = t
                    // Also copies the profile into UserManager so other screens read the same
                    // data.
                    UserManager.getInstance().setUserInfo(t)

                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Accepts clicks and does nothing.
     */
    class NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    /**
     * 金额变化时换算数量
     */
    class MoneyTextWatcher(val amountInput: FocusEditText?,
                           val price: String) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * Converts a total into a quantity. Empty text clears the quantity.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.toString().isEmpty()) {
                amountInput?.setText("")
            } else {
                // Text that does not parse, such as a lone ".", leaves the quantity untouched.
                val money = s.toString().toDoubleOrNull() ?: return

                // For example, a total of 72 at price 7.2 gives 72 / 7.2 = 10.0 before formatting.
                val childrenData =
                    money / price.toDouble()
                val result =
                    if (money.toString().contains(".")) MoneyFormatter.formatSixDecimalsPlain(childrenData) else childrenData.toString()

                // Skipping identical text avoids rewriting the field and resetting its caret when
                // nothing changed.
                if (result == amountInput?.text.toString()) return

                amountInput?.setText(result)
                // The caret moves to the end so typing continues after the converted value.
                amountInput?.setSelection(result.length)
            }
        }
    }

    /**
     * 数量变化时换算金额
     */
    class AmountTextWatcher(val moneyInput: FocusEditText?,
                            val price: String,
                            val unitName: TextView?): TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        /**
         * Converts a quantity into a total. Empty text clears the total; text that does not parse
         * is ignored.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.toString().isEmpty()) {
                moneyInput?.setText("")
                return
            }

            val number = s.toString().toDoubleOrNull() ?: return

            // For example, quantity 10 at price 7.2 gives 72.0, and a CNY unit label sends it
            // through formatFourDecimalsPlain.
            val childrenData =
                number * price.toDouble()
            val resultPrice = childrenData.toString()

            val result =
                if (resultPrice.contains(".")) {
                    // The unit label reading CNY selects four-decimal formatting; any other unit
                    // uses six.
                    if (unitName?.text == "CNY") {
                        MoneyFormatter.formatFourDecimalsPlain(childrenData)
                    } else {
                        MoneyFormatter.formatSixDecimalsPlain(childrenData)
                    }
                } else {
                    childrenData.toString()
                }

            // As with the other watcher, unchanged text is not rewritten.
            if (result == moneyInput?.text.toString()) return

            moneyInput?.setText(result)
            moneyInput?.setSelection(result.length)
        }

    }

    private class MoneyFocusListener(
        private val amountInput: FocusEditText?,
        private val watcher: MoneyTextWatcher
    ) : View.OnFocusChangeListener {
        /**
         * Ties MoneyTextWatcher to the total field's focus, so conversion runs only while the user
         * is typing there.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                amountInput?.addTextChangedListener(watcher)
            } else {
                amountInput?.removeTextChangedListener(watcher)
            }
        }
    }

    private class AmountFocusListener(
        private val moneyInput: FocusEditText?,
        private val watcher: AmountTextWatcher
    ) : View.OnFocusChangeListener {
        /**
         * Ties AmountTextWatcher to the quantity field's focus in the same way.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                moneyInput?.addTextChangedListener(watcher)
            } else {
                moneyInput?.removeTextChangedListener(watcher)
            }
        }
    }

    private class PasswordVisibilityToggleListener(
        private val visibleState: Ref.BooleanRef,
        private val toggleView: ImageView?,
        private val inputField: EditText?
    ) : View.OnClickListener {
        /**
         * The visible state uses plain TYPE_CLASS_NUMBER and marks the icon selected. The hidden
         * state restores the raw type 0x12 and clears the selection.
         */
        override fun onClick(v: View?) {
            visibleState.element = !visibleState.element
            if (visibleState.element) {
                toggleView?.isSelected = true
                inputField?.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                toggleView?.isSelected = false
                inputField?.inputType = 0x12
            }
            // Changing inputType can move the caret, so it is put back at the end of the text.
            inputField?.setSelection(inputField.text.length)
        }
    }

    /**
     * Calls b() on the captured popup if it is non-null. The next two classes have identical
     * bodies.
     */
    private class PopupCloseListener(
        private val quickPopup: QuickPopup?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            quickPopup?.b()
        }
    }

    private class PopupDismissOnClickListener(
        private val popup: QuickPopup?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            popup?.b()
        }
    }

    private class PopupDismissListener(
        private val popup: QuickPopup?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            popup?.b()
        }
    }
}
