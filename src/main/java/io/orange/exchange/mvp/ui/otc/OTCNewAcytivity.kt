/*
 * Hosts the OTC trading screen. It loads the OTC currency list, keeps the distinct coin names,
 * legal-currency names and a current pair, then adds TradeTabFragment and QuickTradeFragment to
 * one container and switches between them with show and hide. The pages call back into this
 * activity for those names, for decimal input limits, for the KYC popup and for placing orders. A
 * deal tap arrives as an event in onDeal, which chains an assets request and a KYC request before
 * KycCheckSubscriber opens a popup. requestOrder then sends the order built from that popup.
 */
package io.orange.exchange.mvp.ui.otc

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.DecimalInputFilter
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.entity.response.AssetsInfo
import io.orange.exchange.mvp.entity.response.KycInfo
import io.orange.exchange.mvp.entity.response.OTCCurrency
import io.orange.exchange.mvp.entity.response.OtcOrderDetail
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.mvp.entity.response.OtccreateOrderVo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.c2c.QuickTradeFragment
import io.orange.exchange.mvp.ui.c2c.TradeTabFragment
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

/**
 * 法币交易: the OTC screen with two pages, optional trade (TradeTabFragment: buy and sell adverts
 * per coin) and quick buy (QuickTradeFragment); its pages read the coins and the current pair here.
 */
class OTCNewAcytivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        fun launch(activity: FragmentActivity?) {
            val intent = Intent(activity, OTCNewAcytivity::class.java)
            activity?.startActivity(intent)
        }
    }

    lateinit var appComponent: AppComponent
    lateinit var requestApi: OtcApi
    /**
     * Stored as a string for the current deal. It is "0" until onDeal loads it, and stays "0" when
     * the assets response has no OTC sub-account.
     */
    var availableAmount = "0"
    /**
     * Sent as the order's price type in requestOrder. onDeal sets it back to "-1" at the start of
     * every deal.
     */
    var priceType = "-1"
    /**
     * Written as legal/coin: nameEn "CNY" and symbol "USDT" give "CNY/USDT". It stays empty if the
     * currency list comes back empty.
     */
    var curTradePair = ""
    private var curTokenName = ""
    private var curUnitName = ""
    /**
     * Distinct names in the order the server lists them. The pages read this list through
     * getTradePair.
     */
    private val mTokenNames = ArrayList<String>()
    private val mLegalNames = ArrayList<String>()
    private val mFragments = ArrayList<Fragment>()

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_otc_new

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.otc_trade)
        // Taps that come before the currency list arrives do nothing, because showPage returns
        // while mFragments is empty.
        findViewById<TextView>(R.id.tvOptionalTrade).setOnClickListener { showPage(0) }
        findViewById<TextView>(R.id.tvQuickTrade).setOnClickListener { showPage(1) }
        requestOtcCurrencyList()
    }

    /**
     * The pages are built once the coins are known, since they make one tab per coin.
     */
    private fun requestOtcCurrencyList() {
        requestApi.getCurrencyList("true")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<ArrayList<OTCCurrency>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<OTCCurrency>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<OTCCurrency>) {
                    mTokenNames.clear()
                    // distinct keeps the first occurrence. So two rows with symbol "USDT" and
                    // different nameEn values give one coin name but two legal names.
                    t.map { it.symbol }.distinct().forEach { mTokenNames.add(it) }
                    mLegalNames.clear()
                    t.map { it.nameEn }.distinct().forEach { mLegalNames.add(it) }
                    // An empty list leaves the current coin, unit and pair unchanged, but the
                    // pages are still added.
                    if (t.isNotEmpty()) {
                        curTokenName = t[0].symbol
                        curUnitName = t[0].nameEn
                        curTradePair = t[0].nameEn + "/" + t[0].symbol
                    }
                    mFragments.clear()
                    mFragments.add(TradeTabFragment())
                    mFragments.add(QuickTradeFragment())
                    val transaction = supportFragmentManager.beginTransaction()
                    mFragments.forEach { transaction.add(R.id.flContainer, it) }
                    // commitAllowingStateLoss lets the commit go through even when the response
                    // arrives after the activity state was saved. The cost is that this change can
                    // be lost when the activity is restored.
                    transaction.commitAllowingStateLoss()
                    // Both pages were just added to the same container; without this call both
                    // would be visible at once.
                    showPage(0)
                }
            })
    }

    private fun showPage(index: Int) {
        if (mFragments.isEmpty()) return
        val transaction = supportFragmentManager.beginTransaction()
        // Exactly one fragment is shown for index 0 or 1. Any other index hides both pages.
        mFragments.forEachIndexed { i, fragment ->
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
        }
        transaction.commitAllowingStateLoss()
        findViewById<TextView>(R.id.tvOptionalTrade).isSelected = index == 0
        findViewById<TextView>(R.id.tvQuickTrade).isSelected = index == 1
    }

    /**
     * The legal currencies traded here (nameEn), one page each.
     */
    fun initLanguage(): ArrayList<String> = mLegalNames

    fun getTradePair(): ArrayList<String> = mTokenNames

    fun getCurTokenName(): String = curTokenName

    fun getCurUnitName(): String = curUnitName

    /**
     * 限制输入小数位
     */
    fun limitDecimal(editText: EditText?, decimalDigits: Int) {
        // Replaces every filter already on the field with this single one. A null field is left
        // untouched.
        val inputFilter = DecimalInputFilter()
        inputFilter.setDecimalDigits(decimalDigits)
        editText?.filters = arrayOf<InputFilter>(inputFilter)
    }

    /**
     * Tells the user their identity level does not allow OTC trading yet.
     */
    fun showKycLimitPopup(message: String) {
        // The popup uses the popup_follow_unwind_new layout, centred on screen.
        val mPopup = QuickPopupBuilder.a(this)?.a(R.layout.popup_follow_unwind_new)
            ?.a(j().d(Gravity.CENTER))?.c()
        mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.remind)
        // An empty message falls back to the default otckyclimit1 text.
        mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)?.text =
            if (message.isEmpty()) getString(R.string.otckyclimit1) else message
        mPopup?.d()?.findViewById<TextView>(R.id.tvSure)?.text = getString(R.string.go_certifycation)
        // Confirm opens IdentityActivity so the user can raise their verification level.
        mPopup?.d()?.findViewById<TextView>(R.id.tvSure)?.setOnClickListener {
            IdentityActivity.start(this)
            mPopup?.b()
        }
        mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener { mPopup?.b() }
    }

    /**
     * A list row's deal button (posted by the buy/sell pages): reads the OTC balance the sell popup
     * checks (availableAmount), checks the KYC level for OTC, then KycCheckSubscriber opens the buy
     * (advert type 2) or sell (type 1) popup.
     */
    @Subscriber
    fun onDeal(otcTransOrder: OtcTransOrder) {
        // Reset for each deal, so a price type left from an earlier deal is not sent with the new
        // order.
        priceType = "-1"
        val mineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
        mineApi.getAssetsInfo(otcTransOrder.symbol)
            .compose(RxUtils.rxTransformers.bind(this, false))
            .map(ResponseDataFunction<AssetsInfo>())
            .subscribe(object : ErrorHandleSubscriber<AssetsInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(t: AssetsInfo) {
                    // A missing OTC sub-account counts as a zero balance.
                    availableAmount = t.otcSubAccountInfoVO?.availableAmount ?: "0"
                    // The KYC request starts only after the balance is stored, so the popup it
                    // leads to reads the new availableAmount. If the assets request fails, no
                    // popup opens.
                    mineApi.getKycInfo(CheckAccountVo("", "", ""))
                        .compose(RxUtils.rxTransformers.bind(this@OTCNewAcytivity, false))
                        .map(ResponseDataFunction<ArrayList<KycInfo>>())
                        .subscribe(KycCheckSubscriber(this@OTCNewAcytivity, otcTransOrder,
                            Ref.IntRef().also { it.element = otcTransOrder.type.toIntOrNull() ?: 2 }, appComponent.rxErrorHandler()))
                }
            })
    }

    /**
     * otc 交易: places the order; on success the popup closes and the order detail opens.
     */
    fun requestOrder(
        otcTransOrder: OtcTransOrder,
        buySellType: Int,
        amount: String,
        totalMoney: String,
        transPwd: String,
        faceNo: String,
        transPair: String,
        remark: String,
        popup: QuickPopup?
    ) {
        // Builds the order from the advert (goods number, price, type), the user's amount and
        // total, the current priceType, and the transaction password passed through
        // DESUtil.encryptThreeDESECB. The platform field is always "ANDROID".
        requestApi.createOrder(
            OtccreateOrderVo(otcTransOrder.goodsNo.toString(), buySellType.toString(), priceType, otcTransOrder.price,
                amount, totalMoney, otcTransOrder.type, DESUtil.encryptThreeDESECB(transPwd, true), faceNo, transPair,
                "ANDROID", remark)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<OtcOrderDetail>())
            .subscribe(object : ErrorHandleSubscriber<OtcOrderDetail>(appComponent.rxErrorHandler()) {
                // The detail screen receives the whole order as a JSON string from
                // GsonUtils.toJson2, not an id. On failure this code does not touch the popup, so
                // it is left as it was.
                override fun onNext(t: OtcOrderDetail) {
                    popup?.b()
                    OtcOrderDetailUserActivity.start(this@OTCNewAcytivity, GsonUtils.toJson2(t))
                }
            })
    }
}
