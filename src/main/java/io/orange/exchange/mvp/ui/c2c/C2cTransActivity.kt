/*
 * Runs the C2C trading screen, with a buy fragment and a sell fragment in a ViewPager that is tied
 * to a TabLayout, and makes the network calls both fragments share. On start it loads the coin
 * list from C2CApi, makes the first coin the default for both tabs, then loads merchant data for
 * that coin and passes it to both fragments. The fragments call back into the public methods here
 * and read the public coin id and name fields, which keep a separate buy selection and sell
 * selection. The bank picker's result is sent to whichever tab is showing, and order creation
 * either opens payment info or asks for real-name verification. appComponent and requestApi are
 * lateinit and only set in setupActivityComponent, so that must run before initData makes any
 * request.
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.tabs.TabLayout
import com.jess.arms.base.AdapterViewPager
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.callback.ValueListener
import io.orange.exchange.customview.ItemsPopup
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.mvp.entity.response.C2CCoin
import io.orange.exchange.mvp.entity.response.C2COrderId
import io.orange.exchange.mvp.entity.response.Merchant
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import kotlinx.android.synthetic.main.activity_c2c_trans.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody.Companion.toRequestBody
import razerdp.basepopup.QuickPopupBuilder
import razerdp.widget.QuickPopup

/**
 *
 *C2C 交易页面
 */
class C2cTransActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        fun start(activity: FragmentActivity?) {
            // Starts the screen with no extras, because initData loads everything it needs.
            val intent = Intent(activity, C2cTransActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    private lateinit var mC2CBuyFragment: C2CBuyFragment
    private lateinit var mC2CSellFragment: C2CSellFragment
    /**
     * Buy and sell keep their own chosen bank, and these are only set from onActivityResult.
     */
    private var mSellSelectedBank: Bank? = null
    private var mBuySelectedBank: Bank? = null
    /**
     * Stays null until getCurrencies succeeds, and showCoinPopup returns early while it is null.
     * Positions picked in the coin popup are used as indexes into this list.
     */
    private var mC2CCoinList: ArrayList<C2CCoin>? = null
    /**
     * Holds the latest merchant response and is replaced each time requestMerchantInfo succeeds.
     */
    var mMerchant: Merchant? = null

    private lateinit var appComponent: AppComponent

    private lateinit var requestApi: C2CApi

    /**
     * Buy and sell each keep their own coin, so changing one tab's coin does not change the other.
     * Both are empty strings until the coin list arrives.
     */
    var mSelectedBuyCoinId = ""
    var mSelectedSellCoinId = ""

    var mSelectedBuyCoinName = ""
    var mSelectedSellCoinName = ""

    /**
     * Filled once from mC2CCoinList on the first showCoinPopup and then reused, so name positions
     * match coin list positions.
     */
    private var mCoinNameList = ArrayList<String>()


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Every request in this class goes through this Retrofit service, and every subscriber
        // uses appComponent's error handler.
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) = R.layout.activity_c2c_trans

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        initWidget()
        requestC2CAllCoin()
    }

    private fun initWidget() {
        toolbar_title.text = getString(R.string.c2c_trans)
        tvRight.text = getString(R.string.trans_record)
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.gray10))
        tvRight.setOnClickListener {
            C2cTransHistoryActivity.start(this)
        }
        llBankManager.setOnClickListener {
            BankManagerActivity.start(this, 0, -1)
        }
        initViewPager()
        initTabLayout()
    }


    private fun initViewPager() {
        // Moves the tab indicator along when the user swipes between pages.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabLayout))
        val mFraList = ArrayList<Fragment>()
        // Page 0 is buy and page 1 is sell. onTabSelected and onActivityResult depend on this
        // order.
        mC2CBuyFragment = C2CBuyFragment()
        mC2CSellFragment = C2CSellFragment()
        if (!mC2CBuyFragment.isAdded) {
            mFraList.add(mC2CBuyFragment)
        }
        if (!mC2CSellFragment.isAdded) {
            mFraList.add(mC2CSellFragment)
        }
        val viewpagerAdapter = AdapterViewPager(supportFragmentManager, mFraList)
        mViewPager.adapter = viewpagerAdapter
        mViewPager.currentItem = 0
        // With only two pages, a limit of 1 keeps both fragments alive whichever page is shown.
        mViewPager.offscreenPageLimit = 1
    }

    private fun initTabLayout() {
        mTabLayout.tabMode = TabLayout.MODE_FIXED
        // Tabs are added in the same order as the fragments, so a tab's position equals its page
        // index.
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.trans_buy)))
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.trans_sell)))
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The selected tab sets the page. The pager's height then depends on the page:
                // 250dp for buy at position 0 and 300dp for sell, converted to pixels by
                // ConvertUtils.
                mViewPager.currentItem = tab!!.position

                if (mViewPager.currentItem == 0) {
                    mViewPager.layoutParams.height = ConvertUtils.dp2px(250f)
                } else {
                    mViewPager.layoutParams.height = ConvertUtils.dp2px(300f)
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     *
     * 进入银行卡开关界面
     */
    fun turnOnBankList(selectedBankId: Int?) {
        // Opens the bank manager with mode 1 and the current bank id, which may be null. The
        // header button in initWidget passes 0 and -1 instead.
        BankManagerActivity.start(this, 1, selectedBankId)
    }

    /**
     * 获取所有C2C得币种
     *
     * currencies 对应所有mC2CCoinList，因此这里全部设置上去
     */
    private fun requestC2CAllCoin() {
        // getCurrencies is unwrapped by ResponseDataFunction, and RxUtils sets up the schedulers
        // with this activity. Failures go to the shared error handler, so onNext only ever sees a
        // list.
        requestApi
                .getCurrencies()
                .map(ResponseDataFunction())
                .compose(RxUtils.applySchedulers(this))
                .subscribe(object : ErrorHandleSubscriber<ArrayList<C2CCoin>>(appComponent.rxErrorHandler()) {
                    override fun onNext(list: ArrayList<C2CCoin>) {
                        // Stored so that showCoinPopup and its item callback can use it later.
                        mC2CCoinList = list
                        //currencies 对应所有mC2CCoinList，因此这里全部设置上去
                        if (mC2CCoinList!!.size > 0) {
                            // The first coin becomes the default for both tabs and fills in both
                            // fragments' coin text.
                            runOnUiThread {
                                mC2CBuyFragment.setCoinText(mC2CCoinList!![0])
                                mC2CSellFragment.setCoinText(mC2CCoinList!![0])
                                mSelectedBuyCoinName = mC2CCoinList!![0].symbol
                                mSelectedSellCoinName = mC2CCoinList!![0].symbol

                                mSelectedBuyCoinId = mC2CCoinList!![0].currencyId
                                mSelectedSellCoinId = mC2CCoinList!![0].currencyId
                            }
                        }


                        /**
                         * 请求商家数据
                         */
                        if (list.isNotEmpty()) requestMerchantInfo(list[0].currencyId, list[0].symbol)
                    }
                })
    }

    fun requestMerchantInfo(currencyId: String?, symbol: String?) {
        // A null currencyId or symbol sends null in place of that part, not an empty body.
        val currencyIdBody = if (currencyId != null) currencyId.toRequestBody() else null
        val symbolBody = if (symbol != null) symbol.toRequestBody() else null
        requestApi
                .getMerchant(currencyIdBody, symbolBody)
                .map(ResponseDataFunction())
                .compose(RxUtils.applySchedulers(this, false))
                .subscribe(object : ErrorHandleSubscriber<Merchant>(appComponent.rxErrorHandler()) {
                    // Both fragments get the merchant data, not just the tab that is showing.
                    // requestOrder calls this again after a successful order to refresh the data.
                    override fun onNext(merchant: Merchant) {
                        mMerchant = merchant
                        mC2CBuyFragment.updatePageInfo(merchant)
                        mC2CSellFragment.updatePageInfo(merchant)
                    }
                })
    }

    fun showCoinPopup() {
        // Does nothing until the coin list has loaded.
        if (mC2CCoinList == null) {
            return
        }

        if (mCoinNameList.isEmpty()) {
            for (coin in mC2CCoinList!!) {
                mCoinNameList.add(coin.symbol)
            }
        }

        val quickPopup = ItemsPopup(this, object : ValueListener {
            // The picked position indexes mC2CCoinList directly, which works because mCoinNameList
            // follows the same order. Only the tab that is showing changes. For example, picking
            // position 2 on tab 1 sets the sell id and name from the third coin, and the buy
            // selection stays as it was.
            override fun onChange(result: String, position: Int) {
                if (mTabLayout.selectedTabPosition == 0) {
                    mSelectedBuyCoinId = mC2CCoinList!![position].currencyId.toString()
                    mSelectedBuyCoinName = mC2CCoinList!![position].symbol.toString()
                    mC2CBuyFragment.setCoinText(mC2CCoinList!![position])
                } else {
                    mSelectedSellCoinId = mC2CCoinList!![position].currencyId.toString()
                    mSelectedSellCoinName = mC2CCoinList!![position].symbol.toString()
                    mC2CSellFragment.setCoinText(mC2CCoinList!![position])
                }
            }

        })
        quickPopup.setItems(mCoinNameList)
        quickPopup.o(Gravity.BOTTOM)
        quickPopup.n(true)
        quickPopup.j(true)

        quickPopup.L()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only request code 0 with RESULT_OK is handled, so cancelled results are ignored. The
        // "BANK_DATA" extra holds JSON that Gson turns into a Bank, which goes to the buy or sell
        // fragment depending on the current page.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val bankData = intent?.getStringExtra("BANK_DATA")
            if (mViewPager.currentItem == 0) { //买界面
                mBuySelectedBank = GsonUtils.fromJsonToClass(bankData!!, Bank::class.java) as Bank
                mC2CBuyFragment.setBank(mBuySelectedBank)
            } else {//卖界面
                mSellSelectedBank = GsonUtils.fromJsonToClass(bankData!!, Bank::class.java) as Bank
                mC2CSellFragment.setBank(mSellSelectedBank)
            }

        }
    }

    /**
     * 生成c2c订单
     * @param coinId 币种Id
     * @param tradeType 交易类型 1为普通用户买入的订单:  2为普通用户卖出的订单
     *
     * @param price 交易价格
     * @param amounts 交易数量
     *
     * @param symbol 币种名（BTC）
     * @param bankId 银行卡id
     * @param transPwd 交易密码
     */
    fun requestOrder(coinId: String?, tradeType: Int, price: String, amounts: String, symbol: String?, bankId: Int?, transPwd: String) {

        // A null coinId or symbol throws at these assertions before any request is sent. A null
        // bankId just leaves out the bank part.
        val coinIdBody = coinId?.toRequestBody()!!
        val tradeTypeBody = "$tradeType".toRequestBody()
        val priceBody = price.toRequestBody()
        val amountBody = amounts.toRequestBody()
        val symbolBody = symbol?.toRequestBody()!!
        val bankBody = if (bankId != null) "$bankId".toRequestBody() else null
        //对交易密码3des加密
        val des = DESUtil.encryptThreeDESECB(transPwd, true)
        val des_PswBody = des.toRequestBody()
        // There is no ResponseDataFunction here, so onNext gets the whole C2COrderId, including
        // its state.
        requestApi.createOrder(coinIdBody, tradeTypeBody, priceBody, amountBody, symbolBody, bankBody, des_PswBody)
                .compose(RxUtils.applySchedulers(this, true))
                .subscribe(object : ErrorHandleSubscriber<C2COrderId>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: C2COrderId) {
                        //如果返回状态不为41，就表明正常下单
                        if (t.state != 41) {
                            if (tradeType == 1) {
                                PayInfoActivity.start(this@C2cTransActivity, t.data)
                                mC2CBuyFragment.clearInput()
                            } else {
                                mC2CSellFragment.clearInput()
                            }
                            requestMerchantInfo(coinId, symbol) //刷新币种数据
                        } else {
                            showRealNamePopup()//跳转实名认证
                        }

                    }

                    override fun onError(t: Throwable) {
                        // The shared handler runs first, and then the error text is also shown, or
                        // an empty string if the throwable has no message.
                        super.onError(t)
                        showMessage(t.message.orEmpty())
                    }
                })
    }

    /**
     * 跳出实名认证提示弹窗
     */
    fun showRealNamePopup() {
        // Uses the popup_follow_unwind_new layout, shown at Gravity.CENTER. Its tvSure, tvCancel,
        // tvTitle and tvDesc views are found by id and given the remind, verification and
        // not_kyc_yet texts.
        val mPopup = QuickPopupBuilder.a(this)
                .a(R.layout.popup_follow_unwind_new)
                .a(razerdp.basepopup.j().d(Gravity.CENTER))
                .c()

        val tvSure = mPopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.d()?.findViewById<TextView>(R.id.tvCancel)

        val tvTitle = mPopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.d()?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_certifycation)

        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.not_kyc_yet)

        // Confirming opens IdentityActivity and then makes the same b() call on the popup that the
        // cancel button makes.
        tvSure?.setOnClickListener {
            IdentityActivity.start(this)
            mPopup.b()

        }
        tvCancel?.setOnClickListener(DismissClickListener(mPopup))
    }

    /**
     * A static nested listener that holds only the popup and calls b() on it when clicked. It is
     * used for the cancel button.
     */
    private class DismissClickListener(private val mPopup: QuickPopup) : View.OnClickListener {
        override fun onClick(v: View) {
            mPopup.b()
        }
    }
}
