/*
 * Shows a pull-to-refresh list of reward records fetched through MineApi. The framework first
 * hands over the AppComponent, from which the API service and error handler are taken. initData
 * then styles the views, builds the adapter and fires the first request. Each pull repeats the
 * same request and replaces the whole list. Errors go to the app's error handler and only stop the
 * refresh spinner.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.RewardRecordAdapter as CardsrewardRecordAdapter
import io.orange.exchange.mvp.entity.response.RewardRecord
import io.orange.exchange.mvp.entity.response.TransRecord
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_advertise_record.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class AdvertiseRecordActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Kept so the response subscriber can reach rxErrorHandler; it must be set before
     * requestRecord runs.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    private var mFollowBillAdapter: CardsrewardRecordAdapter? = null
    /**
     * One list instance is reused: each response clears and refills it before handing it to the
     * adapter.
     */
    private var mTransRecordList = ArrayList<RewardRecord>()
    private var mCurPageIndex = 1
    private var curPageSize = 100


    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_advertise_record
    }


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)

    }

    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        // Both containers take the night or day background, so the list never shows a colour
        // different from the screen behind it.
        if (UserSharedPreferences.getInstance().isNightVersion()){
            refreshLayout.setBackgroundColor(resources.getColor(R.color.black1_night))
            mRecyclerView.setBackgroundColor(resources.getColor(R.color.black1_night))
        }else{
            refreshLayout.setBackgroundColor(resources.getColor(R.color.black1))
            mRecyclerView.setBackgroundColor(resources.getColor(R.color.black1))
        }
        toolbar_title1.text = getString(R.string.reward_record)
        this.initRecyclerView()
        this.requestRecord()
        refreshLayout.setOnRefreshListener {
            requestRecord()
        }

    }


    private fun requestRecord() {
        // Always requests page "1" with size "100", so a refresh reloads that same first page
        // rather than appending more.
        requestApi.getRewardRecordList("1","100")
            .compose(RxUtils.RxTransformers.applySchedulers(this, true))
            .map(ResponseDataFunction<List<RewardRecord>>())
            .subscribe(object : ErrorHandleSubscriber<List<RewardRecord>>(appComponent.rxErrorHandler()) {
                // Replaces the old rows with the new ones. finishRefresh runs only when a pull
                // started this load, because the first load in initData has no spinner.
                override fun onNext(t: List<RewardRecord>) {
                    mTransRecordList.clear()
                    mTransRecordList.addAll(t)
                    mFollowBillAdapter?.setNewData(mTransRecordList)
                    if (refreshLayout.isRefreshing)
                        refreshLayout.finishRefresh()
                }

                // The handler reports the failure; the current rows stay as they were.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    mFollowBillAdapter?.loadMoreFail()
                    if (refreshLayout.isRefreshing)
                        refreshLayout.finishRefresh()
                }
            })
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mFollowBillAdapter = CardsrewardRecordAdapter()
        mFollowBillAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, _, position ->
            adapter.getItem(position) as TransRecord
        }
        // The empty view appears whenever the adapter's data list is empty, such as before the
        // first response or after an empty result.
        if (mFollowBillAdapter?.emptyView==null) {
            mFollowBillAdapter?.setEmptyView(getEmptyView())
        }
        // Load-more stays off because all records come in the one request.
        mFollowBillAdapter?.setEnableLoadMore(false)
        mRecyclerView.adapter = mFollowBillAdapter
    }

    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        val tipTv = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
        tipTv.text = getString(R.string.no_record)
        return emptyView
    }

    companion object {
        /**
         * With a null activity the Intent is still built, but nothing is started because of the
         * safe call.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, AdvertiseRecordActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
