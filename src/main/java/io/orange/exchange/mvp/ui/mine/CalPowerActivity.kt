/*
 * Shows the user's computing-power total and a paged list of power records, with pull-to-refresh
 * and load-more. initData picks a header image from the stored locale, builds the list and
 * adapter, then requests the total and the first page. curPageNum and mTransRecordList are shared
 * by refresh, load-more and the response handlers. Load-more advances the page before requesting,
 * a failed request steps it back, and each returned page is appended to the list, which is then
 * handed whole to the adapter.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.systembar.SystemBarHelper
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.PowerRecordAdapter
import io.orange.exchange.mvp.entity.response.PowerInfo
import io.orange.exchange.mvp.entity.response.PowerRecord
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_cal_power.*
import kotlinx.android.synthetic.main.empty_view.view.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.ArrayList

class CalPowerActivity : BoxExActivity<IPresenter>(), BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var appComponent: AppComponent
    private lateinit var requestAPI : MineApi
    private var mPowerRecordAdapter: PowerRecordAdapter? = null
    /**
     * Page numbers start at 1. Refresh resets this to 1, onLoadMoreRequested raises it before
     * requesting, and a failed request lowers it again if it is above 1.
     */
    private var curPageNum = 1
    private var curPageSize = 10
    /**
     * Holds every page loaded so far, and the same list is passed to setNewData after each append.
     */
    private var mTransRecordList = ArrayList<PowerRecord>()

    companion object {
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, CalPowerActivity::class.java)
            // The safe call means nothing is started when activity is null.
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // appComponent and requestAPI are lateinit, so both request methods throw if they run
        // before this assignment.
        requestAPI = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }


    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_cal_power
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        tvTitle.text = getString(R.string.cal_power)
        val spLanguage = SharedPrefUtils.getString("locale_language")
        val spCountry = SharedPrefUtils.getString("locale_country")
        // An empty or missing language gets the default image. A language containing "en",
        // ignoring case, gets the English image. Otherwise a country containing "tw" gets the tw
        // image, so language "zh" with country "TW" gives cal_power_tw, and anything else gets the
        // default.
        if (spLanguage.isNullOrEmpty()) {
            llTopBg.setBackgroundResource(R.mipmap.cal_power)
        } else if (spLanguage.contains("en", true)) {
            llTopBg.setBackgroundResource(R.mipmap.cal_power_en)
        } else if (spCountry.contains("tw", true)) {
            llTopBg.setBackgroundResource(R.mipmap.cal_power_tw)
        } else {
            llTopBg.setBackgroundResource(R.mipmap.cal_power)
        }
        initWidget()

        requestPowerInfo()
        // Passing true shows the loading indicator, but only for this first page-1 load.
        requestPowerList(true)

        refreshLayout.setOnRefreshListener {
            // The list is cleared and the empty list is pushed to the adapter before requesting,
            // so old rows vanish and page 1 is appended to an empty list instead of after stale
            // data. The request passes false because the refresh spinner is already visible.
            curPageNum = 1
            mTransRecordList.clear()
            mPowerRecordAdapter?.setNewData(mTransRecordList)
            requestPowerList(false)
            requestPowerInfo()
        }
    }

    private fun initWidget() {
        initRecyclerView()
        ivQuestion.setOnClickListener {
            //跳转规则说明
            PowerRuleActivity.start(this, 0)
        }
    }

    override fun onStart() {
        super.onStart()
        SystemBarHelper.immersiveStatusBar(this, 0f)
    }

    /**
     * 获取算力信息
     */
    private fun requestPowerInfo() {
        requestAPI.getPowerInfo()
                .compose(RxUtils.applySchedulers(this, false))
                .map(ResponseDataFunction<PowerInfo>())
                .subscribe(object : ErrorHandleSubscriber<PowerInfo>(appComponent.rxErrorHandler()) {
                    override fun onNext(data: PowerInfo) {
                        // A null amount shows "0.00"; any other amount goes through
                        // formatFourDecimalsTruncated.
                        if (data.amount == null) {
                            tvTotalPower.text = "0.00"
                        } else {
                            tvTotalPower.text = MoneyFormatter.formatFourDecimalsTruncated(data.amount.toDouble())
                        }
                    }
                })
    }

    /**
     * 获得算力明细
     */
    private fun requestPowerList(isShowLoading: Boolean) {
        requestAPI.getPowerList(curPageNum.toString(), curPageSize.toString())
                .compose(RxUtils.applySchedulers(this, curPageNum == 1 && isShowLoading))
                .map(ResponseDataFunction<ArrayList<PowerRecord>>())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<PowerRecord>>(appComponent.rxErrorHandler()) {
                    override fun onNext(data: ArrayList<PowerRecord>) {
                        // An empty page is treated as the end of the data and stops further
                        // load-more calls. Example: page 1 returns 10 records, load-more moves to
                        // page 2, page 2 returns none, so loadMoreEnd runs and curPageNum stays 2.
                        if (data.isEmpty()) {
                            mPowerRecordAdapter?.loadMoreEnd()
                        } else {
                            mTransRecordList.addAll(data)
                            mPowerRecordAdapter?.setNewData(mTransRecordList)
                            // loadMoreComplete lets the adapter ask for the next page when the
                            // list is scrolled to its end again.
                            mPowerRecordAdapter?.loadMoreComplete()
                        }
                        // The refresh spinner is stopped on both success and error, so it never
                        // stays spinning after a response.
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // Stepping back lets the next load-more retry the same page: if page 3
                        // fails, this sets 2, and the next onLoadMoreRequested asks for 3 again.
                        // Page 1 is never lowered.
                        if (curPageNum > 1) curPageNum--
                        mPowerRecordAdapter?.loadMoreFail()
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                    }
                })
    }

    /**
     * 暂无数据
     */
    private fun getEmptyView(): View {
        val view: View = View.inflate(this, R.layout.empty_view, null)
        // The empty view's bottom area takes the night or day colour from the stored night-mode
        // setting.
        if (UserSharedPreferences.getInstance().isNightVersion()){
            view.rl_bottom.setBackgroundColor(resources.getColor(R.color.home_black2_night))
        }else{
            view.rl_bottom.setBackgroundColor(resources.getColor(R.color.home_black2))
        }
        val mTitleTv = view.findViewById<View>(R.id.tv_empty_tips) as TextView
        mTitleTv.text = getString(R.string.no_record)
        return view
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mPowerRecordAdapter = PowerRecordAdapter()
        mPowerRecordAdapter?.onItemChildClickListener = ItemChildClickListener
        // The empty view is created only when the adapter does not already have one.
        if (mPowerRecordAdapter?.emptyView == null) {
            mPowerRecordAdapter?.emptyView = getEmptyView()
        }
        // Registers this activity as the load-more listener for mRecyclerView, which is how
        // onLoadMoreRequested gets called.
        mPowerRecordAdapter?.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = mPowerRecordAdapter
    }

    override fun onLoadMoreRequested() {
        curPageNum++
        requestPowerList(false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
