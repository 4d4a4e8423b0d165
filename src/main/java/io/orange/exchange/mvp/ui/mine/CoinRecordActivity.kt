/*
 * Lists a coin's deposit or withdrawal records in a pull-to-refresh RecyclerView. The filter
 * (coinId, series, symbol, type) travels in the intent extras set by start. requestRecords reads
 * those extras again on every load, so the first load and each pull send the same request. Each
 * response replaces the adapter's whole list, and both success and error close the refresh
 * spinner.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.adapter.RecordLogAdapter
import io.orange.exchange.mvp.entity.response.RecordLog
import io.orange.exchange.mvp.model.api.MineApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 充提记录: the deposit ("1") or withdrawal records of a coin (empty coinId: every coin).
 */
class CoinRecordActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        fun start(activity: FragmentActivity?, coinId: String, series: String, symbol: String, type: String) {
            val intent = Intent(activity, CoinRecordActivity::class.java)
            intent.putExtra("coinId", coinId)
            intent.putExtra("series", series)
            intent.putExtra("symbol", symbol)
            intent.putExtra("type", type)
            activity?.startActivity(intent)
        }

        /**
         * Same as start: both names open this screen with identical extras.
         */
        fun launch(activity: FragmentActivity?, coinId: String, series: String, symbol: String, type: String) =
            start(activity, coinId, series, symbol, type)
    }

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Starts empty and is attached to the list in initData. Each later response is swapped in
     * through setNewData.
     */
    private val mRecordLogAdapter = RecordLogAdapter(ArrayList<RecordLog>())

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_coin_record

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.coin_record)
        val rvRecords = findViewById<RecyclerView>(R.id.mRecyclerView)
        rvRecords.layoutManager = LinearLayoutManager(this)
        rvRecords.adapter = mRecordLogAdapter
        // A pull reruns the same request. The direct call below fills the list when the screen
        // first opens, before any pull.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { requestRecords() }
        requestRecords()
    }

    private fun requestRecords() {
        // Missing extras become empty strings, except type, which falls back to "1" (deposits).
        requestApi.getCoinRecords(
            intent.getStringExtra("coinId") ?: "",
            intent.getStringExtra("series") ?: "",
            intent.getStringExtra("symbol") ?: "",
            intent.getStringExtra("type") ?: "1",
            "1", "100"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(ResponseDataFunction<ArrayList<RecordLog>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<RecordLog>>(appComponent.rxErrorHandler()) {
                override fun onNext(t: ArrayList<RecordLog>) {
                    // The refresh is finished both here and in onError, so the spinner closes
                    // whether the request succeeds or fails. setNewData replaces the list rather
                    // than appending, so repeated pulls do not duplicate rows.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    mRecordLogAdapter.setNewData(t)
                }

                override fun onError(t: Throwable) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // super.onError still runs after the spinner closes, so the shared handler
                    // reports the error.
                    super.onError(t)
                }
            })
    }
}
