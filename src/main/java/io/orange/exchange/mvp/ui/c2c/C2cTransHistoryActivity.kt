/*
 * Shows the user's C2C order history as a paged list with pull-to-refresh and load-more.
 * setupActivityComponent stores the component and API service that requestData uses. Pages are
 * appended into mTransRecordList, and the adapter is handed that same list. curPageNum is shared
 * state: load-more raises it, a refresh or a SureC2cOrderSuccess event resets it to 1 and clears
 * the list, and a failed request lowers it again.
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.c2c.C2CTransHistoryAdapter
import io.orange.exchange.mvp.entity.SureC2cOrderSuccess
import io.orange.exchange.mvp.entity.response.C2COrderHistory
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.utils.RxUtils
import java.util.ArrayList
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody.Companion.toRequestBody
import org.simple.eventbus.Subscriber

/**
 * C2C 交易记录界面
 */
class C2cTransHistoryActivity : BoxExActivity<IPresenter>(), IView,BaseQuickAdapter.RequestLoadMoreListener{
    private lateinit var requestApi: C2CApi
    private lateinit var appComponent: AppComponent
    /**
     * Holds the rows of every page loaded since the last refresh, in arrival order.
     */
    private val mTransRecordList  = ArrayList<C2COrderHistory>()
    private lateinit var mHistoryAdapter: C2CTransHistoryAdapter
    /**
     * Page numbers start at 1, and page 1 is the only page that may show the loading dialog.
     */
    private var curPageNum = 1
    private var curPageSize = 20

    companion object{
        /**
         * When activity is null no screen is started, though the Intent is still built.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, C2cTransHistoryActivity::class.java)
            activity?.startActivity(intent)
        }
    }
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_trans_history
    }

    override fun onLoadMoreRequested() {
        // The page number is advanced before the request; a failed load-more steps it back in
        // onError so that the retry asks for the same page again.
        curPageNum++
        requestData(true)
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        initWidget()
    }

    private fun initWidget(){
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.trans_history)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshData()
        }
        // The request starts before the adapter is created. This relies on the response arriving
        // after initRecyclerView has assigned mHistoryAdapter, since both callbacks read it.
        requestData(true)
        initRecyclerView()
    }

    /**
     * The list is cleared and the adapter notified before the request, so old rows disappear at
     * once. It passes false because the refresh layout already shows its own indicator.
     */
    private fun refreshData(){
        curPageNum = 1
        mTransRecordList.clear()
        mHistoryAdapter.notifyDataSetChanged()
        requestData(false)
    }

    private fun requestData(isShowLoading: Boolean){
        // Both values are sent as decimal text bodies; for example, page 3 of size 20 sends "3"
        // and "20".
        requestApi.getOrderHistory(curPageNum.toString().toRequestBody(), curPageSize.toString().toRequestBody())
            // loading is only shown for the first page
            .compose(RxUtils.RxTransformers.applySchedulersIoAndLoading(this, isShowLoading && curPageNum==1))
            .map(ResponseDataFunction())
            .subscribe(object: ErrorHandleSubscriber<ArrayList<C2COrderHistory>>(appComponent.rxErrorHandler()){
                override fun onNext(t: ArrayList<C2COrderHistory>) {
                    // This ends the pull-to-refresh spinner whether the response came from a
                    // refresh or a load-more.
                    if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // The "no record" view is attached only after the first response, so it is not
                    // shown while the first page is still loading.
                    if (mHistoryAdapter.emptyView == null){
                        mHistoryAdapter.setEmptyView(initLanguage())
                    }
                    // An empty page is taken as the end of the data, and the footer shows that
                    // nothing more is left.
                    if (t.isEmpty()){
                        mHistoryAdapter.loadMoreEnd()
                        return
                    }
                    mTransRecordList.addAll(t)
                    // This passes the whole accumulated list, not just the new page, so earlier
                    // pages stay visible.
                    mHistoryAdapter.setNewData(mTransRecordList)
                    mHistoryAdapter.loadMoreComplete()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // For example, if loading page 3 fails, the page goes back to 2 and the next
                    // load-more asks for 3 again. Page 1 is never lowered.
                    if (curPageNum > 1) curPageNum--
                    mHistoryAdapter.loadMoreFail()
                }
            })
    }

    private fun initRecyclerView(){
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = FixedLinearLayoutManager(this,1,false)
        mHistoryAdapter = C2CTransHistoryAdapter()
        // Only rows whose tradeType is "1" open the payment info screen for their tradeNo. Child
        // clicks on other rows do nothing.
        mHistoryAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as C2COrderHistory
            if (item.tradeType == "1")
                PayInfoActivity.start(this,item.tradeNo)

        }
        mHistoryAdapter.setOnLoadMoreListener(this,findViewById(R.id.mRecyclerView))
        findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mHistoryAdapter

    }

    //设置无数据显示语言
    private fun initLanguage(): View {
        // Builds a fresh empty-state view whose tip text comes from the current string resources.
        val inflate = View.inflate(this, R.layout.empty_view, null)
        val textView = inflate.findViewById<TextView>(R.id.tv_empty_tips)
        textView.text = getString(R.string.no_record)
        return inflate
    }
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Any confirmed-order event reloads the history from page 1 without the loading dialog.
     */
    @Subscriber
    private fun sureOrderSuccess(sureC2cOrderSuccess: SureC2cOrderSuccess){
       refreshData()
    }

}
