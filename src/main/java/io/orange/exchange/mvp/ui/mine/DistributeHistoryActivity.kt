/*
 * Shows a paged list of TransRecord items in a RecyclerView, with pull-to-refresh and load-more.
 * setupActivityComponent obtains the MineApi service, initView supplies the layout, and initData
 * sets the toolbar title, builds the list and registers the refresh listener. Refresh and
 * load-more share curPageNum and mTransRecordList, and both end in requestData, which ends the
 * refresh indicator.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.TransRecordAdapter
import io.orange.exchange.mvp.entity.response.TransRecord
import io.orange.exchange.mvp.model.api.MineApi
import kotlinx.android.synthetic.main.activity_distribute_record.*

class DistributeHistoryActivity : BoxExActivity<IPresenter>(), BaseQuickAdapter.RequestLoadMoreListener {

    // Zero-based page index: reset to 0 on refresh and increased by one on each load-more request.
    private var curPageNum = 0

    private var curPageSize = 10

    // This same instance is passed to TransRecordAdapter, and refresh clears it in place rather
    // than replacing it.
    private lateinit var mTransRecordList: ArrayList<TransRecord>

    private var mTransRecordAdapter: TransRecordAdapter? = null
    private lateinit var appComponent: AppComponent
    private lateinit var requestAPI: MineApi

    // Creates the list at construction, so it is set before initData builds the adapter from it.
    init {
        mTransRecordList = ArrayList()
    }

    companion object {
        /**
         * Opens this screen from the given activity; with a null activity the safe call starts
         * nothing.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, DistributeHistoryActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    // Keeps the component and obtains the MineApi Retrofit service from its repository manager.
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestAPI = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_distribute_record
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        toolbar_title.text = getString(R.string.distribute_record)
        initRecyclerView()
        // The page is reset and the list emptied before requestData, so a refresh always starts
        // again from page 0 with no old rows.
        refreshLayout.setOnRefreshListener {
            curPageNum = 0
            mTransRecordList.clear()
            requestData()
        }
    }

    // Stops the pull-to-refresh animation; no records are fetched or added here.
    private fun requestData() {
        refreshLayout.finishRefresh()
    }

    // Builds the placeholder that the adapter shows when the list has no rows, with the "no
    // record" text.
    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        val tv_empty_tips = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
        tv_empty_tips.text = getString(R.string.no_record)
        return emptyView
    }

    // Called by the adapter when the list reaches its end: the page is advanced first, so
    // requestData sees the next page number.
    override fun onLoadMoreRequested() {
        curPageNum++
        requestData()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mTransRecordAdapter = TransRecordAdapter(mTransRecordList)
        mTransRecordAdapter?.setOnItemChildClickListener(RecordClickListener)
        // Sets the empty view only when the adapter has none yet.
        if (mTransRecordAdapter?.emptyView == null) {
            mTransRecordAdapter?.setEmptyView(getEmptyView())
        }
        // Registers this activity as the load-more listener, bound to mRecyclerView.
        mTransRecordAdapter?.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = mTransRecordAdapter
    }

}
