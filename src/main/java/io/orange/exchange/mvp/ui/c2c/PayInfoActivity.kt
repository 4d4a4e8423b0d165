/*
 * Shows the payment details for one C2C trade and lets the user confirm they have paid. The trade
 * number arrives in the "tradeNo" intent extra. initWidget reads it and requests the pay info,
 * then updateView renders the response and shows the confirm button only for an unpaid trade. The
 * confirm button opens a popup whose sure action sends the confirm request. On success that
 * request posts SureC2cOrderSuccess on the EventBus and closes the screen. Both requests are bound
 * to this activity's lifecycle, and their errors go to the app's rxErrorHandler.
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.SureC2cOrderSuccess
import io.orange.exchange.mvp.entity.response.C2CPayInfo
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

class PayInfoActivity : BoxExActivity<IPresenter>(), IView {

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // appComponent and requestApi are lateinit, so both must be set here before initWidget
        // fires a request; otherwise reading them throws UninitializedPropertyAccessException.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_pay_info
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        initWidget()
    }

    private fun initWidget() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.pay_info)
        // Reads the extra and starts the pay-info request before the copy and confirm listeners
        // below are attached.
        getIntentData()
        findViewById<TextView>(R.id.tvAccountCopy).apply {
            setOnClickListener {
                // Copies whatever the view currently displays, so a tap before updateView runs
                // copies the layout's initial text.
                val account = this@PayInfoActivity.findViewById<TextView>(R.id.tvAcceptAccount).text.toString()
                ClipboardUtils.copy(account)
                showMessage(getString(R.string.had_copy_account_to_clipboard))
            }
        }
        findViewById<TextView>(R.id.tvNameCopy).apply {
            setOnClickListener {
                val name = this@PayInfoActivity.findViewById<TextView>(R.id.tvAccountName).text.toString()
                ClipboardUtils.copy(name)
                showMessage(getString(R.string.had_copy_name_to_clipboard))
            }
        }
        findViewById<Button>(R.id.btnSure).setOnClickListener {
            showSurePopup()
        }
    }

    /**
     * Null when the extra is absent, and it is passed unchanged to both getPayInfo and
     * confirmTrade.
     */
    private var tradeNo: String? = null

    /**
     * Holds the most recent pay-info response.
     */
    private var mC2CPayInfo: C2CPayInfo? = null

    private lateinit var appComponent: AppComponent

    private lateinit var requestApi: C2CApi

    private fun getIntentData() {
        tradeNo = intent.getStringExtra("tradeNo")
        requestOrderInfo(tradeNo)
    }

    private fun requestOrderInfo(tradeNo: String?) {
        // The response is mapped through ResponseDataFunction into a C2CPayInfo before onNext
        // receives it.
        requestApi.getPayInfo(tradeNo)
            .compose(RxUtils.RxTransformers.bindLifecycle(this@PayInfoActivity, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<C2CPayInfo>(appComponent.rxErrorHandler()) {

                override fun onNext(t: C2CPayInfo) {

                    mC2CPayInfo = t

                    updateView(t)

                }

                // Only delegates, so the error handler passed to the subscriber decides what the
                // user sees.
                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    private fun requestOrderSure() {
        requestApi.confirmTrade(tradeNo)
            .compose(RxUtils.RxTransformers.bindLifecycle(this@PayInfoActivity, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {

                override fun onNext(t: EmptyData) {

                    // Posted before finish() so that any subscribers registered for
                    // SureC2cOrderSuccess can react to the confirmed trade.
                    EventBus.getDefault().post(SureC2cOrderSuccess(""))

                    // Assumes the response carries a msg; the !! throws if it is null.
                    showMessage(t.msg!!)

                    finish()

                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }
            })
    }

    private fun updateView(payInfo: C2CPayInfo) {

        // A null or empty holder name or bank name is shown as "--". The card number has no such
        // fallback.
        if (payInfo.bankUserName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvAccountName).text = "--"
        } else {
            findViewById<TextView>(R.id.tvAccountName).text = payInfo.bankUserName
        }

        if (payInfo.bankName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvAcceptBank).text = "--"
        } else {
            findViewById<TextView>(R.id.tvAcceptBank).text = payInfo.bankName
        }

        findViewById<TextView>(R.id.tvAcceptAccount).text = payInfo.bankCardNo

        // The total is formatted with six decimals in plain notation.
        findViewById<TextView>(R.id.tvTransMoney).text =
            MoneyFormatter.instance.formatSixDecimalsPlain(payInfo.total)

        // Maps payState to a status label. Only 0 keeps the confirm button visible; for example, 1
        // shows the uncharged text and hides it. Values outside 0 to 3 leave the status and button
        // as the layout set them.
        when (payInfo.payState) {
            0 -> {
                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.unpaid)
                findViewById<Button>(R.id.btnSure).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.uncharged)
                findViewById<Button>(R.id.btnSure).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.canceled)
                findViewById<Button>(R.id.btnSure).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.tvStatus).text = getString(R.string.had_charged)
                findViewById<Button>(R.id.btnSure).visibility = View.GONE
            }
        }

    }

    private var mSurePopup: QuickPopup? = null
    /**
     * Builds a new popup on every tap, replacing any earlier reference held in mSurePopup.
     */
    private fun showSurePopup() {
        mSurePopup = QuickPopupBuilder.a(this)
            .a(R.layout.popup_sure_cancle)
            .a(j().d(Gravity.CENTER).g(true))
            .c()
        // The safe calls mean a view missing from the popup layout is simply not wired.
        val tvCancel = mSurePopup?.d()?.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = mSurePopup?.d()?.findViewById<TextView>(R.id.tv_sure)
        val tvTitle = mSurePopup?.d()?.findViewById<TextView>(R.id.content_tv)
        tvCancel?.setOnClickListener {
            mSurePopup?.b()
        }
        // Sends the confirm request first, then calls b() on the popup, the same call the cancel
        // button makes.
        tvSure?.setOnClickListener {
            requestOrderSure()
            mSurePopup?.b()
        }

        tvTitle?.text = getString(R.string.sure_had_pay)

        mSurePopup?.L()
    }

    companion object {

        /**
         * Does nothing when activity is null. The trade number is passed under the "tradeNo" key
         * that getIntentData reads.
         */
        fun start(activity: FragmentActivity?, tradeNo: String) {
            activity?.startActivity(Intent(activity, PayInfoActivity::class.java).apply {
                putExtra("tradeNo", tradeNo)
            })
        }
    }
}
