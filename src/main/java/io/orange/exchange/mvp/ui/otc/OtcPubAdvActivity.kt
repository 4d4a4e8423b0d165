/*
 * Lets the user publish an OTC advertisement trading USDT against CNY, with a buy tab and a sell
 * tab that each have their own price, amount, minimum and float-rate inputs. onResume fetches the
 * advertising config for type "1" and type "2" and caches them in assetsinfoBuy and
 * assetsinfoSell. onPagerSelected switches curClickPosition between 1 and 2, and that value
 * decides which set of inputs btnNext validates and which type publishAdvs sends. A market price
 * arriving over EventBus fills mNewstPrice, and the float-rate watchers use it to derive the
 * price. An advertisement passed in as JSON can prefill the form through fillOrderDetail.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.callback.SimplePagerListener
import io.orange.exchange.mvp.adapter.FragmentsPagerAdapter
import io.orange.exchange.mvp.adapter.TextSizeTitleAdapter
import io.orange.exchange.mvp.entity.request.PublishAdVo
import io.orange.exchange.mvp.entity.request.PublishAdVo1
import io.orange.exchange.mvp.entity.response.AdvCoinfigRes
import io.orange.exchange.mvp.entity.response.AdvResVo
import io.orange.exchange.mvp.entity.response.NewstPrice
import io.orange.exchange.mvp.entity.response.OtcDetailVo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.c2c.EmptyFragment
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.DialogUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_otc_pubadv.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

/**
 * 广告发布界面
 * */
class OtcPubAdvActivity : BoxExActivity<IPresenter>(), IView, SimplePagerListener{
    /**
     * Declared but never read or assigned anywhere in this class.
     */
    private var mFragmentContainerHelper: FragmentContainerHelper? = null
    /**
     * Selection flag for the wechat icon: 0 means unselected and 1 means selected. ivwechat's
     * click handler toggles it, fillOrderDetail can set it, and publishAdvs turns it into payment
     * code "03".
     */
    private var wechat = 0
    /**
     * Selection flag for the alipay icon, 0 or 1, which publishAdvs turns into payment code "02".
     */
    private var alipay = 0
    /**
     * Selection flag for the bank card icon, 0 or 1, which publishAdvs turns into payment code
     * "01".
     */
    private var bankcard = 0
    /**
     * Filled from UserManager in initData and not read again in this class.
     */
    private var mUserInfo: UserInfo? = null

    /**
     * Set in setupActivityComponent. Every request method reads it for the Rx error handler, so it
     * must be assigned before initData or onResume run.
     */
    private lateinit var appComponent: AppComponent
    /**
     * Retrofit service that fetches the advert config and posts new adverts.
     */
    private lateinit var requestApi: OtcApi
    /**
     * Obtained alongside requestApi but not used by any request shown here.
     */
    private lateinit var mMineApi: MineApi
    /**
     * Advertisement parsed from the ORDER_DETAIL extra. It stays null when no extra was passed.
     */
    private var mdvResVo : AdvResVo? = null
    /**
     * Config for advert type "2", the sell tab. It stays null until requestOtcAdvConfigSell
     * succeeds, and the sell branch of btnNext refuses to publish until then.
     */
    private var assetsinfoSell : AdvCoinfigRes? = null
    /**
     * Config for advert type "1", the buy tab. It stays null until requestOtcAdvConfig succeeds,
     * and the buy branch of btnNext refuses to publish until then.
     */
    private var assetsinfoBuy : AdvCoinfigRes? = null
    /**
     * Tab titles shown by the magic indicator, in the same order as the two pager fragments.
     */
    private var mDataList: List<String>? = null
    /**
     * 1 while the first (buy) tab is active and 2 while the second (sell) tab is active. It
     * decides which inputs btnNext validates and which config's limits appear in tvadvlimits.
     */
    private var curClickPosition = 1
    /**
     * Initialised but not read anywhere in this class.
     */
    private var tvOtcCanuserNum: String = "0.0"

    /**
     * Becomes true once the user taps either price field, or once a market price has been copied
     * into them. After that, getNewstPrice no longer overwrites the user's price.
     */
    var isClicked = false
    /**
     * Reversed pair built in onActivityResult. For example, "USDT/CNY" coming back becomes
     * "CNY/USDT".
     */
    private var coinpair: String = "USDT/CNY"
    /**
     * Latest market price as a string. The float-rate watchers multiply by it, so it must stay
     * parseable as a Double; it starts at "0.0" until the first NewstPrice event arrives.
     */
    private var mNewstPrice: String = "0.0"

    companion object {
        /**
         * Opens the publish screen with an advert serialised as JSON. fillOrderDetail reads it
         * back under the same "ORDER_DETAIL" key, and an empty string leaves the form blank.
         */
        fun start(activity: FragmentActivity?, orderDetailJson: String) {
            val intent = Intent(activity, OtcPubAdvActivity::class.java)
            intent.putExtra("ORDER_DETAIL", orderDetailJson)
            activity?.startActivity(intent)
        }
    }

    /**
     * Called before initData by the framework's activity setup, so both Retrofit services and
     * appComponent are ready when the listeners and requests use them.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
        mMineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    /**
     * Both configs are re-requested on every resume, so limits and the balance stay current after
     * returning from the coin or price chooser.
     */
    override fun onResume() {
        super.onResume()
        requestOtcAdvConfig()
        requestOtcAdvConfigSell()
    }

    /**
     * Loads the buy-side config (type "1") and caches it in assetsinfoBuy for validation in
     * btnNext and for tab switches.
     */
    private fun requestOtcAdvConfig() {

        // applySchedulers receives this activity and true; ResponseDataFunction unwraps the
        // response body into an AdvCoinfigRes before onNext.
        val observable = requestApi.getAdvConfig("CNY","USDT","1").compose(RxUtils.RxTransformers.applySchedulers(this, true))
            .map(ResponseDataFunction())
        val handler = appComponent.rxErrorHandler()
        observable.subscribe(object : ErrorHandleSubscriber<AdvCoinfigRes>(handler) {
            override fun onNext(assetsinfo: AdvCoinfigRes) {
                assetsinfoBuy = assetsinfo

                // The limits text is only replaced when the buy tab is showing, so a late response
                // cannot overwrite the sell tab's limits.
                if (curClickPosition == 1) {
                    // Fills pubadvslimits with single max and single min, formatted to the stored
                    // "usdtprecise" precision (default 6), plus the daily max at four decimals.
                    tvadvlimits.setText(getString(R.string.pubadvslimits,
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoBuy?.getSingleGoodsMax()?.toDouble(), SharedPrefUtils.getInt(this@OtcPubAdvActivity, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoBuy?.getSingleGoodsMin()?.toDouble(), SharedPrefUtils.getInt(this@OtcPubAdvActivity, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatFourDecimalsPlain(assetsinfoBuy?.getDaySingleMax())))
                }

                // Each payment type the config lists makes its icon visible. Codes outside "01",
                // "02" and "03" are ignored, and icons are only ever shown here, never hidden.
                val paylist = assetsinfo.getPaymentList()
                if (!paylist.isNullOrEmpty()) {
                    paylist.forEach {
                        when(it.getPaymentType()) {
                            "01" -> {
                                ivbankcard.visibility = View.VISIBLE
                            }
                            "02" -> {
                                ivalipay.visibility = View.VISIBLE
                            }
                            "03" -> {
                                ivwechat.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                // The buy float-rate hint is filled from pattern floatrules with "100" and the
                // config's up and down float bounds.
                et_cnyprice181.setHint(getString(R.string.floatrules,"100",assetsinfo.getUpFloat(),assetsinfo.getDownFloat()))
            }

            // Only defers to ErrorHandleSubscriber's own error handling, so a failed request
            // leaves assetsinfoBuy as it was.
            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }
    /**
     * Loads the sell-side config (type "2") into assetsinfoSell. Unlike the buy request, it also
     * shows the available balance.
     */
    private fun requestOtcAdvConfigSell() {
        val observable = requestApi.getAdvConfig("CNY","USDT","2").compose(RxUtils.RxTransformers.applySchedulers(this, true))
            .map(ResponseDataFunction())
        val handler = appComponent.rxErrorHandler()
        observable.subscribe(object : ErrorHandleSubscriber<AdvCoinfigRes>(handler) {
            override fun onNext(assetsinfo: AdvCoinfigRes) {
                assetsinfoSell = assetsinfo
                // Only touches the limits text while the sell tab is active.
                if (curClickPosition==2) {
                    tvadvlimits.setText(getString(R.string.pubadvslimits,
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoSell?.getSingleGoodsMax()?.toDouble(), SharedPrefUtils.getInt(this@OtcPubAdvActivity, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoSell?.getSingleGoodsMin()?.toDouble(), SharedPrefUtils.getInt(this@OtcPubAdvActivity, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatFourDecimalsPlain(assetsinfoSell?.getDaySingleMax())))
                }

                // The sell config's getSyAccount value is written into etremainbtc1 at the stored
                // USDT precision.
                etremainbtc1.setText(MoneyFormatter.getInstance().formatWithPrecision(assetsinfo.getSyAccount(), SharedPrefUtils.getInt(this@OtcPubAdvActivity, "usdtprecise", 6)))
                // The payment icons are shared by both tabs, so whichever config answers can
                // reveal icons for the other tab too.
                val paylist = assetsinfo.getPaymentList()
                if (!paylist.isNullOrEmpty()) {
                    paylist.forEach {
                        when(it.getPaymentType()) {
                            "01" -> {
                                ivbankcard.visibility = View.VISIBLE
                            }
                            "02" -> {
                                ivalipay.visibility = View.VISIBLE
                            }
                            "03" -> {
                                ivwechat.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                // The sell float-rate hint comes from the sell config's bounds, filling the same
                // floatrules pattern.
                et_cnyprice18.setHint(getString(R.string.floatrules,"100",assetsinfo.getUpFloat(),assetsinfo.getDownFloat()))
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
    }

    /**
     * Returning true keeps the base activity away from the system bar; initData colours the status
     * bar itself through StatusBarUtil.
     */
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Buy float-rate watcher. Price = rate / 100 * mNewstPrice, so a rate of 102 with a market
        // price of 7.0 gives 7.14, formatted to four decimals. An empty rate copies tvnewstprice
        // without its "CNY" suffix.
        DialogUtils.addTextWatcher(et_cnyprice181, "ETH", object : DialogUtils.OnTextChangedListener {
            override fun onTextChanged(it: String) {
                try {
                    if (it.equals("")) {
                        et_cnyprice.setText(tvnewstprice.text.toString().replace("CNY", ""))
                    } else {
                        // Nothing is derived before the first market price has been displayed.
                        if (tvnewstprice.text.toString().length == 0) return
                        et_cnyprice.setText(MoneyFormatter.getInstance().formatFourDecimalsPlain(it.toDouble() / 100 * mNewstPrice.toDouble()))
                    }
                } catch (e: Exception) {
                }
            }
        })

        // Sell float-rate watcher. It applies the same rate / 100 * mNewstPrice formula but writes
        // into the sell price field et_cnyprice1.
        DialogUtils.addTextWatcher(et_cnyprice18, "ETH", object : DialogUtils.OnTextChangedListener {
            override fun onTextChanged(it: String) {
                try {
                    if (it.equals("")) {
                        et_cnyprice1.setText(tvnewstprice.text.toString().replace("CNY", ""))
                    } else {
                        if (tvnewstprice.text.toString().length == 0) return
                        et_cnyprice1.setText(MoneyFormatter.getInstance().formatFourDecimalsPlain(it.toDouble() / 100 * mNewstPrice.toDouble()))
                    }
                } catch (e: Exception) {

                }
            }
        })

        // Marks the price as user-touched so later NewstPrice events stop overwriting it.
        et_cnyprice.setOnClickListener {
            isClicked = true
        }
        et_cnyprice1.setOnClickListener {
            isClicked = true
        }
        // Night mode recolours the status bar, the input text and hints, and the sell-side switch
        // drawables; day mode only sets the status bar colour.
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            StatusBarUtil.setColor(this,
                ContextCompat.getColor(this, R.color.title_black3_night), 0)
            et_cnyprice181.setTextColor(resources.getColor(R.color.white_3031_night))
            et_cnyprice18.setTextColor(resources.getColor(R.color.white_3031_night))
            et_cnyprice181.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            et_cnyprice.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            tradeusdtnum.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            etmincnynum.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            et_cnyprice18.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            et_cnyprice1.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            tradeusdtnum1.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            etmincnynum1.setHintTextColor(resources.getColor(R.color.c3b_bb_night))
            switchButtonWithdraw.setBackDrawable(resources.getDrawable(R.drawable.selector_btn_use_balance_new_night))
            switchButtonWithdraw.setThumbDrawable(resources.getDrawable(R.drawable.selector_thumb_use_balanceorange_night))
        } else {
            StatusBarUtil.setColor(this,
                ContextCompat.getColor(this, R.color.title_black3), 0)
        }
        FontUtils.setDinMedium(tvnewstprice, this)
        FontUtils.setDinMedium(tvunits, this)
        FontUtils.setDinMedium(tvcoinpair, this)
        FontUtils.setDinMedium(etremainbtc1, this)
        FontUtils.setDinMedium(tvunits3, this)
        FontUtils.setDinMedium(tvpriceunit1119, this)

        FontUtils.setDinMedium(tvpriceunit, this)
        FontUtils.setDinMedium(tvpriceunit1, this)
        FontUtils.setDinMedium(tvpriceunit2, this)
        FontUtils.setDinMedium(tvpriceunit111, this)
        FontUtils.setDinMedium(tvpriceunit311, this)
        FontUtils.setDinMedium(tvpriceunit11, this)
        FontUtils.setDinMedium(tvpriceunit21, this)
        FontUtils.setDinMedium(tvunits3, this)
        FontUtils.setDinMedium(tvpriceunit1119, this)

        FontUtils.setDinMedium(tradeusdtnum1, this)
        FontUtils.setDinMedium(tradeusdtnum, this)
        FontUtils.setDinMedium(et_cnyprice1, this)
        FontUtils.setDinMedium(et_cnyprice, this)
        FontUtils.setDinMedium(etmincnynum1, this)
        FontUtils.setDinMedium(etmincnynum, this)
        FontUtils.setDinMedium(et_cnyprice18, this)
        FontUtils.setDinMedium(et_cnyprice181, this)
        // ChooseCoinActivity gets the current pair text. Its result comes back through
        // onActivityResult under the "coinname" key.
        tvcoinpair.setOnClickListener {
            ChooseCoinActivity.start(this,tvcoinpair.text.toString())
        }
        tvunits.setOnClickListener {
            ChooseCoinActivity.start(this,tvunits.text.toString())
        }
        // The user info is read once at setup and is not refreshed on resume.
        mUserInfo = UserManager.getInstance().getUserInfo()
        toolbar_title.text = getString(R.string.pub_advertise)

        // In night mode the remaining inputs get the night text colour, and both tab titles start
        // in the color_tab colour.
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            et_cnyprice .setTextColor(resources.getColor(R.color.white_3031_night))
            tradeusdtnum .setTextColor(resources.getColor(R.color.white_3031_night))
            etmincnynum .setTextColor(resources.getColor(R.color.white_3031_night))
            et_cnyprice1 .setTextColor(resources.getColor(R.color.white_3031_night))
            tradeusdtnum1 .setTextColor(resources.getColor(R.color.white_3031_night))
            etmincnynum1 .setTextColor(resources.getColor(R.color.white_3031_night))
            tvInvent1.setTextColor(ContextCompat.getColor(this, R.color.color_tab))
            tvRebate1.setTextColor(ContextCompat.getColor(this, R.color.color_tab))
        }

        // The second argument is 1 when the label is not floats_price, that is fixed pricing, and
        // 0 when it is. The choice comes back through onActivityResult under "floatway".
        tvunits3.setOnClickListener {
            ChoosePriceActivity.start(this@OtcPubAdvActivity,if(tvunits3.text.toString()!=getString(R.string.floats_price)){1}else{0})
        }

        tvunits.setOnClickListener {
            ChooseCoinActivity.start(this,tvunits.text.toString())
        }
        // The sell-side price mode label opens the same chooser, following the same 1/0 rule as
        // tvunits3.
        tvpriceunit1119.setOnClickListener {
            ChoosePriceActivity.start(this@OtcPubAdvActivity,if(tvpriceunit1119.text.toString()!=getString(R.string.floats_price)){1}else{0})
        }

        // Price inputs use the "ETH" formatting rule and amount inputs use "USDTPRECE". The empty
        // callbacks mean only the input formatting applies, with nothing derived from it.
        DialogUtils.addPriceTextWatcher(et_cnyprice, "ETH") { }
        DialogUtils.addPriceTextWatcher(etmincnynum, "ETH") { }
        DialogUtils.addTextWatcher(tradeusdtnum, "USDTPRECE") { }
        DialogUtils.addPriceTextWatcher(et_cnyprice1, "ETH") { }
        DialogUtils.addPriceTextWatcher(etmincnynum1, "ETH") { }
        DialogUtils.addTextWatcher(tradeusdtnum1, "USDTPRECE") { }

        // Each icon toggles its flag between 0 and 1 and swaps the selected and unselected image
        // to match.
        ivwechat.setOnClickListener {
            if (wechat != 0) {
                ivwechat.setImageResource(R.mipmap.otc_unselected_wechat)
                wechat = 0
            } else {
                ivwechat.setImageResource(R.mipmap.otc_wechat_selected)
                wechat = 1
            }
        }

        ivalipay.setOnClickListener {
            if (alipay != 0) {
                ivalipay.setImageResource(R.mipmap.otc_unselected_alipay)
                alipay = 0
            } else {
                ivalipay.setImageResource(R.mipmap.otc_alipay_selected)
                alipay = 1
            }
        }

        ivbankcard.setOnClickListener {
            if (bankcard != 0) {
                ivbankcard.setImageResource(R.mipmap.otc_unselected_bank)
                bankcard = 0
            } else {
                ivbankcard.setImageResource(R.mipmap.otc_bank_selected)
                bankcard = 1
            }
        }

        // Validation runs in a fixed order and stops at the first toast: price, then a non-empty
        // non-zero amount, a non-empty non-zero minimum, at least one payment way, the trade
        // password, total price against minimum, a loaded config, and finally the float bounds.
        btnNext.setOnClickListener {
            if (curClickPosition == 1) {
                if (TextUtils.isEmpty(et_cnyprice.text.toString())) {
                    ToastUtils.showShort(getString(R.string.input_yourprice))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(tradeusdtnum.text.toString())) {
                    ToastUtils.showShort(getString(R.string.amount_hints))
                    return@setOnClickListener
                }
                // An amount such as "0" or "0.00" parses to 0.0 and is rejected with the same
                // message as an empty amount.
                if (tradeusdtnum.text.toString().toDouble() == 0.0) {
                    ToastUtils.showShort(getString(R.string.amount_hints))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(etmincnynum.text.toString())) {
                    ToastUtils.showShort(getString(R.string.input_mintradeamouts))
                    return@setOnClickListener
                }
                if (etmincnynum.text.toString().toDouble() == 0.0) {
                    ToastUtils.showShort(getString(R.string.input_mintradeamouts))
                    return@setOnClickListener
                }
                if (wechat == 0 && alipay == 0 && bankcard == 0) {
                    ToastUtils.showShort(getString(R.string.slect_payway_please))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(et_advpwd.text.toString())) {
                    ToastUtils.showShort(getString(R.string.please_input_trans_pwd))
                    return@setOnClickListener
                }
                // Price times amount must reach the minimum. For example, price 7 and amount 10
                // give 70, so a minimum of 100 is refused with minAmoutsmax.
                if (et_cnyprice.text.toString().toDouble() * tradeusdtnum.text.toString().toDouble() < etmincnynum.text.toString().toDouble()) {
                    ToastUtils.showShort(getString(R.string.minAmoutsmax))
                    return@setOnClickListener
                }
                // Without the cached config the float bounds can't be checked, so the tap is
                // silently ignored.
                if (assetsinfoBuy==null) return@setOnClickListener

                // Float bounds only apply while the float-rate row is visible and holds a rate.
                // The rate must lie within [getDownFloat, getUpFloat]: with bounds 95 and 105, a
                // rate of 94 is refused and 105 passes.
                if (rlrates.visibility == View.VISIBLE) {
                    if (et_cnyprice181.text.toString() != "") {
                        if (et_cnyprice181.text.toString().toDouble() < assetsinfoBuy?.getDownFloat()!!.toDouble()) {
                            ToastUtils.showShort(getString(R.string.float_less_minfloat))
                            return@setOnClickListener
                        }
                    }
                    if (et_cnyprice181.text.toString() != "") {
                        if (et_cnyprice181.text.toString().toDouble() > assetsinfoBuy?.getUpFloat()!!.toDouble()) {
                            ToastUtils.showShort(getString(R.string.float_morethantop))
                            return@setOnClickListener
                        }
                    }
                }
                // "1" makes publishAdvs build a buy-type advert from the buy inputs.
                publishAdvs("1")

            } else {

                // The sell branch repeats the buy checks against the suffixed sell inputs and
                // assetsinfoSell.
                if (TextUtils.isEmpty(et_cnyprice1.text.toString())) {
                    ToastUtils.showShort(getString(R.string.input_yourprice))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(tradeusdtnum1.text.toString())) {
                    ToastUtils.showShort(getString(R.string.amount_hints))
                    return@setOnClickListener
                }
                if (tradeusdtnum1.text.toString().toDouble() == 0.0) {
                    ToastUtils.showShort(getString(R.string.amount_hints))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(etmincnynum1.text.toString())) {
                    ToastUtils.showShort(getString(R.string.input_mintradeamouts))
                    return@setOnClickListener
                }
                if (etmincnynum1.text.toString().toDouble() == 0.0) {
                    ToastUtils.showShort(getString(R.string.input_mintradeamouts))
                    return@setOnClickListener
                }
                if (wechat == 0 && alipay == 0 && bankcard == 0) {
                    ToastUtils.showShort(getString(R.string.slect_payway_please))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(et_advpwd.text.toString())) {
                    ToastUtils.showShort(getString(R.string.please_input_trans_pwd))
                    return@setOnClickListener
                }
                if (et_cnyprice1.text.toString().toDouble() * tradeusdtnum1.text.toString().toDouble() < etmincnynum1.text.toString().toDouble()) {
                    ToastUtils.showShort(getString(R.string.minAmoutsmax))
                    return@setOnClickListener
                }

                // Silently stops until the sell config has loaded.
                if (assetsinfoSell==null) return@setOnClickListener
                // The sell bounds check uses hard-coded messages instead of string resources.
                if (rlrates1.visibility == View.VISIBLE) {
                    if (et_cnyprice18.text.toString() != "") {
                        if (et_cnyprice18.text.toString().toDouble() < assetsinfoSell?.getDownFloat()!!.toDouble()) {
                            ToastUtils.showShort("浮动比例不能低于最小下浮比例")
                            return@setOnClickListener
                        }
                    }
                    if (et_cnyprice18.text.toString() != "") {
                        if (et_cnyprice18.text.toString().toDouble() > assetsinfoSell?.getUpFloat()!!.toDouble()) {
                            ToastUtils.showShort("浮动比例不能高于最大上浮比例")
                            return@setOnClickListener
                        }
                    }
                }

                // "2" selects the sell request, which also carries the statement-switch flag.
                publishAdvs("2")
            }
        }

        // Both pages are empty fragments, so the pager only drives the indicator and
        // onPagerSelected. Swiping is disabled, leaving the tabs as the only way to switch.
        mDataList = listOf(getString(R.string.str_buy), getString(R.string.str_sell))
        val mPagerAdapter = FragmentsPagerAdapter(supportFragmentManager, fragments)
        viewPagerind.setCanScroll(false)
        viewPagerind.adapter = mPagerAdapter
        initMagicIndicator()
        // fillOrderDetail runs after the pager and indicator exist, because it may move the pager
        // to the sell page.
        fillOrderDetail()

        // After setup, a PublishAdVo1 with an empty string is posted on the default EventBus.
        EventBus.getDefault().post(PublishAdVo1(""))

    }

    /**
     * Builds an adjust-mode tab bar from mDataList and binds it to viewPagerind. This activity is
     * passed as the SimplePagerListener, whose callback is onPagerSelected.
     */
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.setScrollPivotX(0.65f)
        commonNavigator.setAdjustMode(true)

        val magicQuestionAnswerAdapter = TextSizeTitleAdapter(this, mDataList, this)
        commonNavigator.adapter = magicQuestionAnswerAdapter
        magicIndicator.setNavigator(commonNavigator)
        ViewPagerHelper.bind(magicIndicator, viewPagerind)
    }
    /**
     * Builds the PublishAdVo for type "1" or "2" and posts it through addGoods. A success resets
     * the whole form, including both tabs' inputs and the payment flags.
     */
    private fun publishAdvs(isbuy : String) {
        // Codes are appended in the fixed order 01, 02, 03, each with a leading comma. For
        // example, bank card plus wechat gives ",01,03".
        var paymentType =""
        if(bankcard!=0){
            paymentType += ",01"
        }
        if(alipay!=0){
            paymentType += ",02"
        }
        if(wechat!=0){
            paymentType += ",03"
        }
        try {
            // Strips only the first comma, so ",01,03" becomes "01,03". With nothing selected the
            // result stays "", which btnNext already blocks.
            if (paymentType.startsWith(",")) {
                paymentType = paymentType.replaceFirst(",", "")
            }
        } catch (e : Exception) {

        }
        if(isbuy == "1") {
            // Float pricing is recognised by comparing the tvunits3 label with the floats_price
            // string, so the label text itself is the price mode.
            var pricetype= "" //价格类型 0 固定价格 1 浮动比例
            if (tvunits3.text.toString() == getString(R.string.floats_price)) {
                pricetype ="1"
            } else {
                pricetype ="0"
            }
            var floatRate = ""
            // The rate is only sent while the float row is visible; otherwise floatRate stays "".
            if (rlrates.visibility == View.VISIBLE) {
                floatRate = et_cnyprice181.text.toString()
            }
            // The trade password is sent encrypted through DESUtil.encryptThreeDES, never as raw
            // text. The sell-only need field is sent as "" here.
            var publishadvs = PublishAdVo(etmarks.text.toString(),"",etmincnynum.text.toString(),"", "CNY",DESUtil.encryptThreeDES(et_advpwd.text.toString(),true),paymentType,et_cnyprice.text.toString(),tradeusdtnum.text.toString(),"USDT","1",pricetype,floatRate)
            val observable = requestApi.addGoods(publishadvs).compose(RxUtils.RxTransformers.applySchedulers(this, true))
                    .map(EmptyDataMessageFunction())
            val handler = appComponent.rxErrorHandler()
            observable.subscribe(object : ErrorHandleSubscriber<String>(handler) {
                override fun onNext(assetsinfo: String) {
                    ToastUtils.showShort(getString(R.string.publish_success))
                    // Both tabs' inputs and the password are cleared even though only the buy
                    // advert was sent.
                    et_cnyprice.setText("")
                    tradeusdtnum.setText("")
                    etmincnynum.setText("")
                    et_cnyprice1.setText("")
                    tradeusdtnum1.setText("")
                    etmincnynum1.setText("")
                    etmarks.setText("")
                    et_cnyprice181.setText("")
                    et_cnyprice18.setText("")
                    et_advpwd.setText("")
                    // Only the buy config is reloaded after a buy publish.
                    requestOtcAdvConfig()
                    ivwechat.setImageResource(R.mipmap.otc_unselected_wechat)
                    ivalipay.setImageResource(R.mipmap.otc_unselected_alipay)
                    ivbankcard.setImageResource(R.mipmap.otc_unselected_bank)
                    wechat = 0
                    alipay = 0
                    bankcard = 0
                    et_cnyprice181.setText("")
                    et_cnyprice18.setText("")
                    et_cnyprice181.setText("")
                    et_cnyprice18.setText("")
                    et_cnyprice.setText("")
                    et_cnyprice1.setText("")
                    // When the label equals the floatprices string, the price fields are refilled
                    // with the displayed market price text.
                    if (tvunits3.text.toString() == getString(R.string.floatprices)) {
                        et_cnyprice.setText(tvnewstprice.text.toString())
                        et_cnyprice1.setText(tvnewstprice.text.toString())
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
        } else {
            // need is "true" only when switchButtonWithdraw is checked. It is sent as a string,
            // not a boolean.
            var need = "false"
            if (switchButtonWithdraw.isChecked) {
                need = "true"
            }
            var pricetype= "" //价格类型 0 固定价格 1 浮动比例
            // The sell price mode is taken from tvpriceunit1119 rather than tvunits3.
            if (tvpriceunit1119.text.toString() == getString(R.string.floats_price)) {
                pricetype ="1"
            } else {
                pricetype ="0"
            }
            var floatRate = ""
            if (rlrates1.visibility == View.VISIBLE) {
                floatRate = et_cnyprice18.text.toString()
            }
            // The sell advert uses the suffixed sell inputs and carries the statement flag need.
            var publishadvs = PublishAdVo(etmarks.text.toString(),"",etmincnynum1.text.toString(),need, "CNY",DESUtil.encryptThreeDES(et_advpwd.text.toString(),true),paymentType,et_cnyprice1.text.toString(),tradeusdtnum1.text.toString(),"USDT","2",pricetype,floatRate)
            val observable = requestApi.addGoods(publishadvs).compose(RxUtils.RxTransformers.applySchedulers(this, true))
                    .map(EmptyDataMessageFunction())
            val handler = appComponent.rxErrorHandler()
            observable.subscribe(object : ErrorHandleSubscriber<String>(handler) {
                override fun onNext(assetsinfo: String) {
                    ToastUtils.showShort(getString(R.string.publish_success))
                    et_cnyprice.setText("")
                    tradeusdtnum.setText("")
                    etmincnynum.setText("")
                    et_cnyprice1.setText("")
                    tradeusdtnum1.setText("")
                    etmincnynum1.setText("")
                    etmarks.setText("")
                    et_advpwd.setText("")
                    // After a sell publish both configs are reloaded, which also refreshes the
                    // available balance in etremainbtc1.
                    requestOtcAdvConfig()
                    requestOtcAdvConfigSell()
                    ivwechat.setImageResource(R.mipmap.otc_unselected_wechat)
                    ivalipay.setImageResource(R.mipmap.otc_unselected_alipay)
                    ivbankcard.setImageResource(R.mipmap.otc_unselected_bank)
                    wechat = 0
                    alipay = 0
                    bankcard = 0
                    et_cnyprice181.setText("")
                    et_cnyprice18.setText("")
                    et_cnyprice181.setText("")
                    et_cnyprice18.setText("")
                    et_cnyprice.setText("")
                    et_cnyprice1.setText("")
                    // Only the active tab's price field is refilled from the market price text.
                    if (curClickPosition == 1) {
                        if (tvunits3.text.toString() == getString(R.string.floatprices)) {
                            et_cnyprice.setText(tvnewstprice.text.toString())
                        }
                    } else {
                        if (tvpriceunit1119.text.toString() == getString(R.string.floatprices)) {
                            et_cnyprice1.setText(tvnewstprice.text.toString())
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
        }
    }

    /**
     * Disables both price fields, then prefills the form from the ORDER_DETAIL JSON and switches
     * to that advert's tab. With no extra the fields stay disabled until a fixed price mode is
     * picked.
     */
    private fun fillOrderDetail() {
        et_cnyprice.isEnabled = false
        et_cnyprice1.isEnabled = false
        val orderDetailJson = intent.getStringExtra("ORDER_DETAIL")
        if (orderDetailJson.isNullOrEmpty()) {
            return
        }

        // The parsed result is cast to AdvResVo, so a null parse result would fail at this cast
        // rather than at the check below.
        mdvResVo = GsonUtils.getInstance().fromJsonToClass(orderDetailJson,AdvResVo::class.java) as AdvResVo
        if (mdvResVo==null) return

        // Type "1" selects the buy page; any other type, including null, selects the sell page.
        if (mdvResVo?.getType() == "1" ) {
            curClickPosition = 1
            viewPagerind.setCurrentItem(0)
            rl_needfollow.visibility = View.GONE
            et_cnyprice .setText(mdvResVo?.getPrice())
            tradeusdtnum .setText(mdvResVo?.getQuantity())
            etmincnynum .setText(mdvResVo?.getMinAmount())
            etmarks.setText(mdvResVo?.getComment())
            tvInvent1.setTextColor(ContextCompat.getColor(this, R.color.orange_8500))
            llbuycoin.visibility = View.VISIBLE
            llsale.visibility = View.GONE
        } else {
            curClickPosition = 2
            viewPagerind.setCurrentItem(1)
            et_cnyprice1 .setText(mdvResVo?.getPrice())
            rl_needfollow.visibility = View.VISIBLE
            tradeusdtnum1 .setText(mdvResVo?.getQuantity())
            etmincnynum1 .setText(mdvResVo?.getMinAmount())
            etmarks .setText(mdvResVo?.getComment())
            tvRebate1.setTextColor(ContextCompat.getColor(this, R.color.orange_8500))
            llbuycoin.visibility = View.GONE
            llsale.visibility = View.VISIBLE
        }
        // Payment codes are matched as substrings of the comma-joined string. For example, "01,03"
        // sets the bank card and wechat flags and their selected images.
        if (mdvResVo?.getPaymentType() != null && mdvResVo?.getPaymentType()!!.contains("01")) {
            bankcard = 1
            ivbankcard.visibility = View.VISIBLE
            ivbankcard.setImageResource(R.mipmap.otc_bank_selected)
        }
        if (mdvResVo?.getPaymentType() != null && mdvResVo?.getPaymentType()!!.contains("02")) {
            alipay = 1
            ivalipay.setImageResource(R.mipmap.otc_alipay_selected)
        }
        if (mdvResVo?.getPaymentType() != null && mdvResVo?.getPaymentType()!!.contains("03")) {
            wechat = 1
            ivwechat.visibility = View.VISIBLE
            ivwechat.setImageResource(R.mipmap.otc_wechat_selected)
        }
        etmarks.setText(mdvResVo?.getComment())
        // The switch is only ever turned on here. A false or missing value leaves it in its
        // current state.
        if (mdvResVo?.getNeedAccountStatement() != null && mdvResVo?.getNeedAccountStatement()!!) {
            switchButtonWithdraw.isChecked = true
        }

        // Price type "0" sets both mode labels to guprice, and anything else sets floats_price.
        // The label then decides whether the float rows show and whether the price fields can be
        // edited.
        if (mdvResVo?.getPriceType() != null) {
            if (mdvResVo?.getPriceType() == "0") {
                tvpriceunit1119.setText(getString(R.string.guprice))
                tvunits3.setText(getString(R.string.guprice))
            } else {
                tvpriceunit1119.setText(getString(R.string.floats_price))
                tvunits3.setText(getString(R.string.floats_price))
            }
            // In float mode the price fields are locked and filled with the displayed market
            // price, because the rate watchers will derive them.
            if (tvpriceunit1119.text.toString() == getString(R.string.floats_price)) {
                rlrates.visibility = View.VISIBLE
                rlrates1.visibility = View.VISIBLE
                et_cnyprice.isEnabled = false
                et_cnyprice1.isEnabled = false
                et_cnyprice .setText(tvnewstprice.text.toString())
                et_cnyprice1 .setText(tvnewstprice.text.toString())

            } else {
                rlrates.visibility = View.GONE
                rlrates1.visibility = View.GONE
                et_cnyprice.isEnabled = true
                et_cnyprice1.isEnabled = true
            }
        }

    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_otc_pubadv
    }
    /**
     * Builds a fresh pair of EmptyFragment instances each time it is read; initData reads it once
     * for the adapter.
     */
    private val fragments: List<Fragment>
        get() {
            val fragments: MutableList<Fragment> = ArrayList()
            val emptyFragment1 = EmptyFragment()
            val emptyFragment2 = EmptyFragment()
            fragments.add(emptyFragment1)
            fragments.add(emptyFragment2)
            return fragments
        }
    /**
     * Index 0 activates the buy layout and sets curClickPosition to 1; any other index activates
     * the sell layout with 2. The cached config for that side then refreshes the limits and
     * reveals its payment icons.
     */
    override fun onPagerSelected(index: Int) {
        if (index ==0) {
            view1.visibility = View.GONE
            curClickPosition = 1
            tvnots.visibility = View.GONE
            tvbuytips.visibility = View.GONE
            // Underlines and title colours are swapped between the two tab titles, and night mode
            // changes the inactive colour.
            inventUnderline1.setVisibility(View.INVISIBLE);
            rebateUnderline1.setVisibility(View.VISIBLE);
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                tvInvent1.setTextColor(ContextCompat.getColor(this, R.color.color_tab))
            } else {
                tvInvent1.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            tvRebate1.setTextColor(ContextCompat.getColor(this, R.color.themeColor))
            llbuycoin.visibility = View.VISIBLE
            llsale.visibility = View.GONE
            rl_needfollow.visibility = View.GONE
            // If that side's config hasn't arrived yet, its request handler fills the limits
            // later.
            if (assetsinfoBuy != null) {
                if (curClickPosition == 1) {
                    tvadvlimits.setText(getString(R.string.pubadvslimits,
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoBuy?.getSingleGoodsMax()?.toDouble(), SharedPrefUtils.getInt(this, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoBuy?.getSingleGoodsMin()?.toDouble(), SharedPrefUtils.getInt(this, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatFourDecimalsPlain(assetsinfoBuy?.getDaySingleMax())))
                }
                val paylist = assetsinfoBuy?.getPaymentList()
                if (!paylist.isNullOrEmpty()) {
                    paylist.forEach {
                        when(it.getPaymentType()) {
                            "01" -> {
                                ivbankcard.visibility = View.VISIBLE
                            }
                            "02" -> {
                                ivalipay.visibility = View.VISIBLE
                            }
                            "03" -> {
                                ivwechat.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        } else {
            tvnots.visibility = View.VISIBLE
            tvbuytips.visibility = View.VISIBLE
            view1.visibility = View.VISIBLE
            curClickPosition = 2
            inventUnderline1.setVisibility(View.VISIBLE);
            rebateUnderline1.setVisibility(View.INVISIBLE);
            tvInvent1.setTextColor(ContextCompat.getColor(this, R.color.themeColor))
            if (UserSharedPreferences.getInstance().isNightVersion()) {
                tvRebate1.setTextColor(ContextCompat.getColor(this, R.color.color_tab))
            } else {
                tvRebate1.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            llbuycoin.visibility = View.GONE
            llsale.visibility = View.VISIBLE
            rl_needfollow.visibility = View.VISIBLE
            if (assetsinfoSell != null) {
                if (curClickPosition == 2) {
                    tvadvlimits.setText(getString(R.string.pubadvslimits,
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoSell?.getSingleGoodsMax()?.toDouble(), SharedPrefUtils.getInt(this, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatWithPrecision(assetsinfoSell?.getSingleGoodsMin()?.toDouble(), SharedPrefUtils.getInt(this, "usdtprecise", 6)),
                        MoneyFormatter.getInstance().formatFourDecimalsPlain(assetsinfoSell?.getDaySingleMax())))
                }
                val paylist = assetsinfoSell?.getPaymentList()
                if (!paylist.isNullOrEmpty()) {
                    paylist.forEach {
                        when(it.getPaymentType()) {
                            "01" -> {
                                ivbankcard.visibility = View.VISIBLE
                            }
                            "02" -> {
                                ivalipay.visibility = View.VISIBLE
                            }
                            "03" -> {
                                ivwechat.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
        // Keeps the pager on the selected page, since swiping is disabled.
        viewPagerind.setCurrentItem(index)
    }

    /**
     * EventBus handler for market price updates.
     */
    @Subscriber
    fun getNewstPrice(newstPrice: NewstPrice ) {
        val marketPrice = newstPrice.getTicker().getMarketPrice()
        // A null market price keeps the previous mNewstPrice, so the rate formula never multiplies
        // by null.
        if (marketPrice != null) {
            mNewstPrice = marketPrice.toString()
        }
        tvnewstprice.setText("${MoneyFormatter.getInstance().formatFourDecimalsPlain(marketPrice)}CNY")
        // The price fields are prefilled with the market price only once, while the buy float row
        // is visible. isClicked then blocks any further overwrites.
        if (rlrates.visibility == View.VISIBLE && !isClicked) {
            et_cnyprice.setText("${MoneyFormatter.getInstance().formatFourDecimalsPlain(marketPrice)}")
            et_cnyprice1.setText("${MoneyFormatter.getInstance().formatFourDecimalsPlain(marketPrice)}")
            isClicked = true
        }
    }

    /**
     * Handles results from ChooseCoinActivity ("coinname") and ChoosePriceActivity ("floatway").
     * Any result code other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // coinname is expected as "A/B". For example, "USDT/CNY" puts USDT into tvpriceunit21
            // and tvpriceunit2, CNY into the other three unit labels, and "CNY/USDT" into both
            // pair labels.
            val banData = data?.getStringExtra("coinname")
            val floatway = data?.getStringExtra("floatway")
            if (banData != null) {
                tvpriceunit21.setText(banData.split("/")[0])
                tvpriceunit311.setText(banData.split("/")[1])
                tvpriceunit11.setText(banData.split("/")[1])
                coinpair = banData.split("/")[1]+"/"+banData.split("/")[0]
                tvunits.setText(coinpair)
                tvcoinpair.setText(coinpair)
                tvpriceunit1.setText(banData.split("/")[1])
                tvpriceunit2.setText(banData.split("/")[0])
            }
            // The chosen mode text becomes both labels, and the same float-or-fixed switch as
            // fillOrderDetail is applied.
            if (floatway !=null) {
                tvpriceunit1119.setText(floatway)
                tvunits3.setText(floatway)
                if (tvpriceunit1119.text.toString() == getString(R.string.floats_price)) {
                    rlrates.visibility = View.VISIBLE
                    rlrates1.visibility = View.VISIBLE
                    et_cnyprice.isEnabled = false
                    et_cnyprice1.isEnabled = false
                    et_cnyprice .setText(tvnewstprice.text.toString())
                    et_cnyprice1 .setText(tvnewstprice.text.toString())

                } else {
                    rlrates.visibility = View.GONE
                    rlrates1.visibility = View.GONE
                    et_cnyprice.isEnabled = true
                    et_cnyprice1.isEnabled = true
                }
            }
        }
    }

    /**
     * EventBus handler that chooses the popup text from the order number. "4079", "4080", "4083"
     * and "4084" each map to their own message; any other value passes "" so the popup keeps its
     * default description.
     */
    @Subscriber
    private fun showOtcpop(otcDetailVo: OtcDetailVo) {
        var str2 = ""
        if (otcDetailVo.getOrderNum() == "4079") {
            str2 = "当前KYC等级过低，超出单次交易限额，请提KYC等级以提高额度"
        } else if (otcDetailVo.getOrderNum() == "4080") {
            str2 = "当前KYC等级过低，超出单日交易限额，请提KYC等级以提高额度"
        } else if (otcDetailVo.getOrderNum() == "4083") {
            str2 = "超出当前KYC等级单次交易限额，请调低交易金额"
        } else if (otcDetailVo.getOrderNum() == "4084") {
            str2 = "超出当前KYC等级单日交易限额，请24小时后再次尝试"
        }
        showKycLimitPopup(str2)
    }

    /**
     * Builds a centred popup from popup_follow_unwind_new and fills the title and description. The
     * default text is otckyclimit, replaced by str2 when str2 is non-empty.
     */
    @SuppressLint("SetTextI18n")
    private fun showKycLimitPopup(str2: String) {
        var mSurePopup: QuickPopup? = QuickPopupBuilder.a(this)
            .a(R.layout.popup_follow_unwind_new)
            .a(j().d(Gravity.CENTER).g(true))
            .c()

        val tvSure = mSurePopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mSurePopup?.d()?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mSurePopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mSurePopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.text = getString(R.string.goandsee)
        tvTitle?.text= getString(R.string.remind)
        tvDesc?.text= getString(R.string.otckyclimit)
        if (str2.length>0) {
            tvDesc?.text = str2
        }
        // The confirm button opens IdentityActivity before acting on the popup.
        tvSure?.setOnClickListener {
            IdentityActivity.start(this)
            mSurePopup?.b()
        }

        tvCancel?.setOnClickListener { mSurePopup?.b() }
    }

}
