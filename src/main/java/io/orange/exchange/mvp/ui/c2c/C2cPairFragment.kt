/*
 * Reads a legal currency from the fragment arguments, checks the quantity and money the user
 * types, and posts a pre-payment bill for USDT through OtcApi. setupFragmentComponent must run
 * before initData and requestBuy, because it sets the lateinit appComponent and requestApi that
 * they use. ResponseDataFunction unwraps the reply, and its payment link is opened in H5Act.
 */
package io.orange.exchange.mvp.ui.c2c

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.boxex.exchange.mvp.entity.response.OrderSuc
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.web.H5Act
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 快捷买币: one page of the quick-buy pager, buying USDT with the legal currency in the
 * "basecoin" argument; the created bill opens its payment page.
 */
class C2cPairFragment : ExchangeBaseFragment<IPresenter>() {

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    private var baseCoin = ""

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_c2c_pair, container, false)

    override fun initData(savedInstanceState: Bundle?) {
        // If the argument is missing, baseCoin stays empty and the bill is sent with an empty
        // currency part.
        baseCoin = arguments?.getString("basecoin") ?: ""
        requireView().findViewById<TextView>(R.id.tvBaseCoin).text = baseCoin
        requireView().findViewById<TextView>(R.id.btnBuy).setOnClickListener { requestBuy() }
    }

    override fun setData(data: Any?) {}

    private fun requestBuy() {
        // Both fields are checked only for emptiness, and the text is sent as typed, so a value
        // such as 0 or a non-number still goes out in the request.
        val quantity = requireView().findViewById<EditText>(R.id.etQuantity).text.toString()
        val totalMoney = requireView().findViewById<EditText>(R.id.etMoney).text.toString()
        if (quantity.isEmpty()) {
            showMessage(getString(R.string.input_tradeamount))
            return
        }
        if (totalMoney.isEmpty()) {
            showMessage(getString(R.string.input_trade_total))
            return
        }
        // The parts are, in order: the coin USDT, the legal currency, the total money, a fixed 1,
        // the quantity and an empty last part.
        requestApi.createPrePaymentBill(
            "USDT".toRequestBody(), baseCoin.toRequestBody(), totalMoney.toRequestBody(),
            "1".toRequestBody(), quantity.toRequestBody(), "".toRequestBody()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<OrderSuc>())
            .subscribe(object : ErrorHandleSubscriber<OrderSuc>(appComponent.rxErrorHandler()) {
                override fun onNext(t: OrderSuc) {
                    val url = t.orderPayLink
                    // If the fragment was detached before the reply arrived, context is null and
                    // no page opens.
                    val ctx = context ?: return
                    H5Act.start(ctx) {
                        it.url = url
                    }
                }
            })
    }
}
