/*
 * Shows a list of OTC currencies and returns the tapped one to the screen that opened it for a
 * result. The caller's type string is stored and passed to the list adapter. The list is loaded on
 * open, reloaded on every resume and on pull-to-refresh. A tap writes "nameEn/symbol" into the
 * activity's intent under "coinname", sets RESULT_OK and finishes.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.OtcCurrencyAdapter as CoinsAdapter
import io.orange.exchange.mvp.entity.response.OTCCurrency
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class ChooseCoinActivity : BoxExActivity<IPresenter>(), IView {
    private var mBankAdapter: CoinsAdapter? = null
    var type: String? = ""

    companion object {
        /**
         * Callers match this value in onActivityResult to recognise the returned selection.
         */
        const val REQUEST_CODE = 0

        fun start(activity: FragmentActivity?, type:String?) {
            val intent = Intent(activity, ChooseCoinActivity::class.java)
            intent.putExtra("type", type)
            activity?.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_choosecoin
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Read before initRecyclerView, because the adapter is constructed with it; it can be
        // null.
        type = intent.getStringExtra("type")
        initWidget()
        initRecyclerView()
        // onResume follows immediately and requests the list again as a refresh, so the first open
        // makes two requests.
        requestOtcCurrencyList(false)
    }

    private fun initWidget() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.choose_coinpair)

        if (UserSharedPreferences.getInstance().isNightVersion) {
            // The night-mode flag chooses which colour resource fills the refresh layout's
            // background.
            findViewById<ViewGroup>(R.id.refreshLayout)!!.background = resources.getDrawable(R.color.black1_night)
        } else {
            findViewById<ViewGroup>(R.id.refreshLayout)!!.background = resources.getDrawable(R.color.black1)
        }

        findViewById<LinearLayout>(R.id.rootView).setBackgroundColor(ContextCompat.getColor(this,R.color.white))
        // A pull-to-refresh reloads through the same path with isRefresh set to true.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { requestOtcCurrencyList(true) }

    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = FixedLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mBankAdapter = CoinsAdapter(type)
        mBankAdapter?.setOnItemClickListener { adapter, view, position ->
            val currency = adapter.data[position] as OTCCurrency
            // For a currency with nameEn "Tether" and symbol "USDT", the result is "Tether/USDT".
            // It is written into the intent that launched this activity, and that intent becomes
            // the result.
            intent.putExtra("coinname", "${currency.nameEn}/${currency.symbol}")
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mBankAdapter
    }

    override fun onResume() {
        super.onResume()
        requestOtcCurrencyList(true)
    }

    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        val tvEmpty = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
        tvEmpty.text = getString(R.string.no_record)
        return emptyView
    }

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi : OtcApi

    private fun requestOtcCurrencyList(isRefresh: Boolean) {
        // The transformer receives !isRefresh: true for the first load and false for resume and
        // pull refreshes.
        requestApi.getCurrencyList("true")
                .compose(RxUtils.rxTransformer(this, !isRefresh))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<java.util.ArrayList<OTCCurrency>>(appComponent.rxErrorHandler()) {
                    override fun onNext(list: java.util.ArrayList<OTCCurrency>) {
                        // The refresh is finished only when a pull is in progress, because the
                        // loads from initData and onResume have no pull to end.
                        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }
                        // The empty view is set before the data, so an empty list shows the
                        // no-record view.
                        mBankAdapter?.setEmptyView(getEmptyView())
                        list.forEach {
                            // Every currency's currencyId is overwritten with -1 before the list
                            // reaches the adapter.
                            it.currencyId = -1
                        }
                        mBankAdapter?.setNewData(list)
                    }
                })
    }
}
