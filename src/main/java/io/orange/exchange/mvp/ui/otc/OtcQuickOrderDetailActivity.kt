/*
 * Shows one quick OTC buy order. The activity reads an order JSON from its launching intent, keeps
 * the order number from it, and fetches the current order from OtcApi. Each successful fetch
 * stores the result in mOtcOrderDetail, calls updatePageStatus to fill the fields and choose the
 * action buttons by status, then calls initCountDownTimer to run the payment countdown. The
 * buttons act on their current text, so the labels updatePageStatus sets decide what a tap does.
 * Cancel, withdraw-appeal and release requests all end in a refetch, as do pull-to-refresh, a
 * RefreshOrderDetail event and the end of the countdown.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.TimeUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.boxex.exchange.mvp.entity.response.OtcQuickOrderDetail as OtcOrder
import io.boxex.exchange.mvp.entity.response.OtcQuickOrderDetail
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.RefreshOrderDetail
import io.orange.exchange.mvp.entity.response.OtcNoVo
import io.orange.exchange.mvp.entity.response.OtcPayInfo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.CustomerServiceHelper
import io.orange.exchange.utils.DateUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.activity_otcquick_order_detail.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody.Companion.toRequestBody
import org.simple.eventbus.Subscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup
import java.util.concurrent.TimeUnit

/**
 * Makes its network calls directly through requestApi rather than through a presenter.
 */
class OtcQuickOrderDetailActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        /**
         * Returns without launching when activity is null. The JSON goes under the "ORDER_DETAIL"
         * key, which getIntentData reads back.
         */
        fun start(activity: FragmentActivity?, orderDetailJson: String) {
            val intent = Intent(activity ?: return, OtcQuickOrderDetailActivity::class.java)
            intent.putExtra("ORDER_DETAIL", orderDetailJson)
            activity?.startActivity(intent)
        }
    }

    /**
     * appComponent and requestApi are lateinit, so any request made before setupActivityComponent
     * assigns them throws.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    private var mUserInfo: UserInfo? = null
    /**
     * Read only by the countdown tick, which writes the remaining time into the popup's
     * tv_count_down view when this is non-null.
     */
    private var mPayInfoPopup: QuickPopup? = null

    /**
     * mOtcOrderDetail is the server copy that drives the page. otcOrder is the intent copy, used
     * here only for its orderNo. Both have the same type through the import alias.
     */
    private var mOtcOrderDetail: OtcQuickOrderDetail? = null
    private var otcOrder: OtcOrder? = null
    private var isTopay = false
    /**
     * mTokenName is filled from legalCurrency and mTokenUnit from symbol, both in
     * updatePageStatus.
     */
    private var mTokenName = ""
    private var mTokenUnit = ""
    /**
     * The key sent by every request. It keeps its initial value if the intent extra is missing.
     */
    private var mOrderNum: String? = ""
    /**
     * Set to "01", "02" or "03" by the three pay-icon clicks.
     */
    private var mSelectedPayType = ""
    /**
     * Holds only a timer that was actually started, so onDestroy and the next initCountDownTimer
     * can cancel it.
     */
    private var mCountDownTimer: CountDownTimer? = null


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_otcquick_order_detail
    }


    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // A snapshot taken once; its nickName fills tvName on every render.
        mUserInfo = UserManager.instance.userInfo
        // getIntentData only starts the fetch. The page is filled later, in that fetch's callback.
        getIntentData()
        initWidget()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun onDestroy() {
        // Cancelled before super so that no tick or onFinish refetch runs against a destroyed
        // activity.
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        super.onDestroy()
    }

    /**
     * Any posted RefreshOrderDetail refetches the order, using the order number stored from the
     * intent.
     */
    @Subscriber
    private fun onRefreshOrderDetail(refreshOrderDetail: RefreshOrderDetail) {
        requestOrderDetail(mOrderNum)
    }


    private fun getIntentData() {
        val orderDetailJson = intent.getStringExtra("ORDER_DETAIL")
        // On a missing or empty extra, otcOrder stays null and nothing is fetched, so the page
        // keeps its layout defaults.
        if (orderDetailJson.isNullOrEmpty()) {
            return
        }
        // The non-null cast throws if the JSON parses to null.
        otcOrder = GsonUtils.fromJsonToClass(orderDetailJson, OtcOrder::class.java) as OtcOrder
        mOrderNum = otcOrder?.orderNo

        // The same pipeline as requestOrderDetail. The order number is sent as a raw request body.
        requestApi.getApayOrderDetail(mOrderNum?.toRequestBody())
            .compose(RxUtils.bindActivity(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<OtcQuickOrderDetail>(appComponent.rxErrorHandler()) {
                override fun onNext(t: OtcQuickOrderDetail) {
                    // finishRefresh runs on both success and error so the pull-to-refresh
                    // indicator always stops.
                    refreshLayout.finishRefresh()
                    mOtcOrderDetail = t
                    updatePageStatus()
                    // This must come after updatePageStatus, because the countdown text reads
                    // tvTotalPrice, which that method fills.
                    initCountDownTimer()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                }
            })
    }


    @SuppressLint("CheckResult")
    private fun initWidget() {
        toolbar_title.text = getString(R.string.order_detail)
        tvCopy.setOnClickListener {
            ClipboardUtils.copyToClipboard(mOrderNum)
            showMessage(getString(R.string.had_copy_to_clipboard))
        }
        refreshLayout.setOnRefreshListener {
            requestOrderDetail(mOrderNum)
        }

        // throttleFirst passes the first tap and drops any further taps in the next 500 ms. The
        // other buttons and icons use the same rule.
        tvBlueButton.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                // The action is chosen by the label. For example, status "1" gives the label
                // R.string.pay, so a tap opens orderPayLink.
                val s = tvBlueButton.text.toString()
                if (s == getString(R.string.release_coin_now)) {
                    showSurePopup()
                } else if (s == getString(R.string.pay)) {
                    //去支付
                    val uri = Uri.parse(mOtcOrderDetail?.orderPayLink)
                    // ACTION_VIEW hands the payment link to whatever external app handles that
                    // URI.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)

                } else if (s == getString(R.string.contact_serverman)) {
                    contactService()
                }

            }

        tvRedButton.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                val s = tvRedButton.text.toString()
                if (s == getString(R.string.appeal)) {
                    val appealType: String
                    // Status "2" maps to appeal type "4", and any other status maps to "2".
                    // updatePageStatus sets the appeal label only for status "2".
                    if (mOtcOrderDetail?.status == "2") {
                        appealType = "4"
                    } else {
                        appealType = "2"
                    }

                    // Uses orderNum from the server detail, not mOrderNum.
                    OtcAppealActivity.start(
                        this@OtcQuickOrderDetailActivity,
                        mOtcOrderDetail?.orderNum,
                        appealType
                    )
                }

            }
        tvYellowButton.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {

                val s = tvYellowButton.text.toString()
                // updatePageStatus labels this button withdraw_appeal for status "5" and cancel
                // for status "1".
                if (s == getString(R.string.withdraw_appeal)) {
                    requestCancelAppeal()
                } else if (s == getString(R.string.contact_serverman)) { //联系客服
                    contactService()
                } else if (s == getString(R.string.cancel)) {
                    showCancelOrderPopup()
                }
            }

        // Each icon first resets all three to unselected and then marks itself, so at most one
        // looks selected.
        ivWechat.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                mSelectedPayType = "03"
                resetPayStatus()
                ivWechat.setImageResource(R.mipmap.otc_wechat_selected)
            }
        ivAlipay.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                mSelectedPayType = "02"
                resetPayStatus()
                ivAlipay.setImageResource(R.mipmap.otc_alipay_selected)
            }
        ivBank.clicks().throttleFirst(500L, TimeUnit.MILLISECONDS)
            .subscribe {
                mSelectedPayType = "01"
                resetPayStatus()
                ivBank.setImageResource(R.mipmap.otc_bank_selected)
            }


    }

    private fun resetPayStatus() {
        ivWechat.setImageResource(R.mipmap.otc_unselected_wechat)
        ivAlipay.setImageResource(R.mipmap.otc_unselected_alipay)
        ivBank.setImageResource(R.mipmap.otc_unselected_bank)
    }


    private fun updatePageStatus() {

        // Status "1" hides the paid-with row. Any other status maps paymentMethodCode to an icon.
        // An unknown or comma-joined code leaves the icon unchanged, but the row is still shown.
        if (mOtcOrderDetail?.status == "1") {
            llHadPayAway.visibility = View.GONE
        } else {
            when (mOtcOrderDetail?.paymentMethodCode) {
                "0001" -> {
                    ivPayAway.setImageResource(R.mipmap.otc_bank_selected)

                }
                "0002" -> {
                    ivPayAway.setImageResource(R.mipmap.otc_alipay_selected)
                }
                "0003" -> {
                    ivPayAway.setImageResource(R.mipmap.otc_wechat_selected)
                }
            }
            llHadPayAway.visibility = View.VISIBLE
        }


        // The !! throws if the detail or createTime is null. The value is treated as epoch
        // milliseconds.
        tvOrderDate.text = TimeUtils.millis2String(mOtcOrderDetail?.createTime!!)
        // Quantity is shown with six decimals, and unit price and total with four truncated
        // decimals.
        tvOrderAmount.text = MoneyFormatter.formatSixDecimalsPlain(mOtcOrderDetail?.quantity)
        tvPriceNum.text = MoneyFormatter.formatFourDecimalsTruncated(mOtcOrderDetail?.unitPrice)
        tvOrderId.text = mOtcOrderDetail?.orderNum
        tvTotalPrice.text = MoneyFormatter.formatFourDecimalsTruncated(mOtcOrderDetail?.totalPrice)
        tvName.text = mUserInfo?.nickName
        tvTotal.text = getString(R.string.total_pricecny)
        // Both !! calls throw if the detail is null.
        mTokenUnit = mOtcOrderDetail!!.symbol
        mTokenName = mOtcOrderDetail!!.legalCurrency
        // For example, a legalCurrency of "CNY" gives the unit-price label followed by "(CNY)".
        tvUnit.text = getString(R.string.newsingle_price) + "(" + mTokenName + ")"

        // paymentMethodCode may list several codes. For example, "0001,0003" shows the bank and
        // WeChat icons. This block only ever sets icons visible.
        val providerWallet = mOtcOrderDetail?.paymentMethodCode
        if (!providerWallet.isNullOrEmpty()) {
            if (providerWallet.contains(",")) {
                val providerWalletSplit = providerWallet.split(",")
                if (providerWalletSplit.isEmpty()) {
                    return
                }


                // Codes other than "0001", "0002" and "0003" are ignored.
                for (split in providerWalletSplit) {

                    when (split) {
                        "0001" -> {
                            ivBank.visibility = View.VISIBLE
                        }
                        "0002" -> {
                            ivAlipay.visibility = View.VISIBLE
                        }
                        "0003" -> {
                            ivWechat.visibility = View.VISIBLE
                        }
                    }

                }

            } else {

                when (providerWallet) {
                    "0001" -> {
                        ivBank.visibility = View.VISIBLE
                    }
                    "0002" -> {
                        ivAlipay.visibility = View.VISIBLE
                    }
                    "0003" -> {
                        ivWechat.visibility = View.VISIBLE
                    }
                }

            }
        }


        tvOperation.text = getString(R.string.otc_buy) + mTokenUnit
        tvRole.text = getString(R.string.bossman)

        // A status outside "1" to "5" leaves the buttons and status text as they were from the
        // previous render.
        when (mOtcOrderDetail?.status) {
            "1" -> {//未付款
                tvBlueButton.text = getString(R.string.pay)
                tvBlueButton.visibility = View.VISIBLE
                tvRedButton.visibility = View.GONE
                tvYellowButton.text = getString(R.string.cancel)
                tvYellowButton.visibility = View.VISIBLE

                tvOrderUnPay.text = getString(R.string.unpayed)
                tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                // Only the unpaid status shows the countdown row; initCountDownTimer likewise
                // starts a timer only for status "1".
                llCountDown.visibility = View.VISIBLE
            }
            "2" -> {//未放币
                tvBlueButton.visibility = View.GONE
                tvRedButton.visibility = View.VISIBLE
                tvRedButton.text = getString(R.string.appeal)
                tvYellowButton.visibility = View.GONE

                tvOrderUnPay.text = getString(R.string.payed_watingrelease)
                tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.green2))
                llCountDown.visibility = View.GONE
            }
            "3" -> {//订单完成
                tvBlueButton.visibility = View.GONE
                tvRedButton.visibility = View.GONE
                tvYellowButton.visibility = View.GONE

                tvOrderUnPay.text = getString(R.string.completed)
                tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.green2))
                llCountDown.visibility = View.GONE
            }
            "4" -> {//用户取消订单
                tvBlueButton.visibility = View.GONE
                tvRedButton.visibility = View.GONE
                tvYellowButton.visibility = View.GONE

                tvOrderUnPay.text = getString(R.string.canceled)
                tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                llCountDown.visibility = View.GONE
            }
            "5" -> {//申诉中
                tvBlueButton.visibility = View.GONE
                tvRedButton.visibility = View.GONE
                tvYellowButton.visibility = View.VISIBLE
                tvYellowButton.text = getString(R.string.withdraw_appeal)

                tvOrderUnPay.text = getString(R.string.has_appealed)
                tvOrderUnPay.setTextColor(ContextCompat.getColor(this, R.color.fall))
                llCountDown.visibility = View.GONE

            }

        }
        // For status "4", the payment label and icon are hidden and the question text is shown, on
        // top of the paid-with branch above, which made llHadPayAway visible.
        if (mOtcOrderDetail?.status == "4") {
            llCountDown.visibility = View.GONE
            tvPayAway.visibility = View.GONE
            ivPayAway.visibility = View.GONE
            tvQuestion.visibility = View.VISIBLE

        }


    }


    private fun initCountDownTimer() {

        // The remaining time is the deadline minus now. For example, an orderTimeOut 600000 ms
        // ahead gives a 10-minute countdown. The !! throws when orderTimeOut is null.
        val subTime = mOtcOrderDetail?.orderTimeOut!! - System.currentTimeMillis()

        // The old timer is cancelled first so that repeated refetches don't leave several timers
        // running.
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        val countDownTimer = object : CountDownTimer(subTime, 1000) {
            override fun onFinish() {
                // At the deadline the order is refetched so that the page shows the server's new
                // status.
                requestOrderDetail(mOrderNum)
            }

            override fun onTick(millisUntilFinished: Long) {
                val totalSeconds = millisUntilFinished / 1000

                val hours = totalSeconds / 3600
                val minutes = totalSeconds / 60
                val seconds = totalSeconds % 60


                // The code expects at least two colon-separated parts, using time[0] as minutes
                // and time[1] as seconds.
                val minAndSecond = DateUtils.formatMinuteSecond(millisUntilFinished)
                val time = minAndSecond.split(":")
                val countDownTime = "${time[0]}" + getString(R.string.time_minute) + "${time[1]}" + getString(R.string.time_second)

                // Once the shown time reads zero minutes and zero seconds, the timer stops and the
                // order is refetched at once, without waiting for onFinish.
                if (countDownTime == "00" + getString(R.string.time_minute) + "00" + getString(R.string.time_second)) {
                    cancel()
                    requestOrderDetail(mOrderNum)
                }

                // Builds the instruction sentence from the time, the acceptance name and the total
                // price already shown in tvTotalPrice.
                val countDownDesc = getString(R.string.please_on) + countDownTime + getString(
                    R.string.inside_notoutside
                ) + mOtcOrderDetail?.acceptanceName + getString(R.string.pay_to) + tvTotalPrice.text + " CNY。"

                // The colour span starts at index 2 and covers the time text. For example, a
                // 6-character countDownTime colours characters 2 to 8.
                tvCountDownDesc.text =
                    TextViewUtils.setColorSpan(this@OtcQuickOrderDetailActivity, countDownDesc, R.color.fall, 2, countDownTime.length + 2)

                if (mPayInfoPopup == null) return
                mPayInfoPopup?.d()?.findViewById<TextView>(R.id.tv_count_down)?.text = minAndSecond
            }
        }

        // A timer is kept only for unpaid orders with time left. Otherwise the new timer is
        // dropped and mCountDownTimer stays null.
        if(mOtcOrderDetail?.status == "1" && subTime > 0){
            mCountDownTimer = countDownTimer
            countDownTimer.start()
        }

    }


    private fun contactService() {
        CustomerServiceHelper.contactService(this)
    }

    //=============================网络请求============================

    private fun requestOrderDetail(orderNum: String?) {
        // Shared by pull-to-refresh, the event-bus handler, the countdown and every action
        // request. Each success re-renders the page and restarts the timer.
        requestApi.getApayOrderDetail(orderNum?.toRequestBody())
            .compose(RxUtils.bindActivity(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<OtcQuickOrderDetail>(appComponent.rxErrorHandler()) {
                override fun onNext(t: OtcQuickOrderDetail) {
                    refreshLayout.finishRefresh()
                    mOtcOrderDetail = t
                    updatePageStatus()
                    initCountDownTimer()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                }
            })
    }

    private fun requestCancelOrder() {
        // On success, the server message is shown and the order refetched. The !! throws if the
        // message is absent.
        requestApi.cancelTakeOrder(mOrderNum.toString().toRequestBody())
            .compose(RxUtils.bindActivity(this, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
                override fun onNext(t: EmptyData) {
                    showMessage(t.msg!!)
                    requestOrderDetail(mOrderNum)
                }
            })
    }

    private fun requestCancelAppeal() {
        // Withdraws the appeal. A success shows the server message and refetches, so status "5"
        // buttons are replaced.
        requestApi.cancelAppeal(mOrderNum.toString().toRequestBody())
            .compose(RxUtils.bindActivity(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
                override fun onNext(t: EmptyData) {
                    showMessage(t.msg!!)
                    requestOrderDetail(mOrderNum)
                }
            })
    }

    private fun requestOtcFlagPayCoin(mOtcPayInfo: OtcPayInfo?) {
        // Sends the order number wrapped in OtcNoVo. EmptyDataMessageFunction turns the response
        // into its message string, and any success refetches.
        requestApi.payOrder(OtcNoVo(mOrderNum))
            .compose(RxUtils.bindActivity(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    requestOrderDetail(mOrderNum)
                }
            })
    }

    private fun requestOtcFlagPayed() {
        // Reached from the release confirmation popup. The order is refetched only when the
        // message contains "suc" or equals "成功"; any other message leaves the page unchanged.
        requestApi.payCoin(OtcNoVo(mOrderNum))
            .compose(RxUtils.bindActivity(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    if (t.contains("suc") || t.contentEquals("成功")) {
                        requestOrderDetail(mOrderNum)
                    }

                }
            })
    }

    //===========================各种pop========================================

    //立即放币
    private fun showSurePopup() {

        // The confirmation popup for releasing coins. Its title, description and confirm label are
        // set from string resources below.
        var mSurePopup = QuickPopupBuilder.with(this)
            .a(R.layout.popup_follow_unwind_new)
            .config(
                QuickPopupConfig()
                    .d(17)
                    .g(true)
            )
            .c()

        val tvSure = mSurePopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mSurePopup?.d()?.findViewById<TextView>(R.id.tvCancel)

        val tvTitle = mSurePopup?.d()?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mSurePopup?.d()?.findViewById<TextView>(R.id.tvDesc)


        tvSure?.text = getString(R.string.sure)
        tvTitle?.text = getString(R.string.pop_tips)
        tvDesc?.text = getString(R.string.ensure_releasecoin)

        tvSure?.setOnClickListener {
            // The release request starts before the popup call on the next line, so it runs
            // whatever the popup does.
            requestOtcFlagPayed()
            mSurePopup?.b()
        }
        tvCancel?.setOnClickListener {
            mSurePopup?.b()
        }

    }

    //取消订单
    private fun showCancelOrderPopup() {
        // Uses the popup_otc_cancelorder layout as it stands, with no texts set here. The confirm
        // button starts requestCancelOrder.
        var mSurePopup = QuickPopupBuilder.with(this)
            .a(R.layout.popup_otc_cancelorder)
            .config(
                QuickPopupConfig()
                    .d(17)
                    .g(true)
            )
            .c()

        val tvSure = mSurePopup?.d()?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mSurePopup?.d()?.findViewById<TextView>(R.id.tvCancel)

        tvSure?.setOnClickListener {
            requestCancelOrder()
            mSurePopup?.b()
        }
        tvCancel?.setOnClickListener {
            mSurePopup?.b()
        }

    }
}
