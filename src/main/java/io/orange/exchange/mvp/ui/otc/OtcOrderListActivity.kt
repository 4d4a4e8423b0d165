/*
 * Shows OTC orders from OtcApi.listOrders in a paged, pull-to-refresh list, filtered by five
 * status tabs. Every load goes through requestData, which reads the shared fields mCurPageNum and
 * mOrderType, so callers set the page first: back to 1 for refresh, tab change and resume, or one
 * higher for load-more. The subscriber then either replaces or extends mOtcList and tells the
 * adapter whether more pages may follow. setupActivityComponent has to run before any request,
 * because requestData uses the API and the error handler it stores. Tapping a row opens one of two
 * detail screens, and tapping the row's child view copies its order number.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.jaeger.library.StatusBarUtil
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.otc.OtcOrderAdapter
import io.orange.exchange.mvp.entity.response.OrderListVo
import io.orange.exchange.mvp.entity.response.OtcOrderDetail
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_otc_order_list.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class OtcOrderListActivity : BoxExActivity<IPresenter>(), IView, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Moves to the next page before requesting, with no loading dialog. If that page fails,
     * onError steps the number back so the next load-more asks for the same page again.
     */
    override fun onLoadMoreRequested() {
        mCurPageNum++
        requestData(false)
    }

    private var mUserInfo: UserInfo? = null
    private lateinit var mOtcOrderAdapter: OtcOrderAdapter

    /**
     * This is 1-based, and 1 has a special meaning in onNext: a page-1 result replaces the list,
     * while any later page is appended to it.
     */
    private var mCurPageNum = 1
    /**
     * This is sent as the page size and also tested against each result: a full page of 10 means
     * more pages may follow.
     */
    private var mCurPageSize = 10

    private lateinit var appComponent: com.jess.arms.di.component.AppComponent
    private lateinit var requestApi: OtcApi

    override fun setupActivityComponent(appComponent: com.jess.arms.di.component.AppComponent) {
        this.appComponent = appComponent
        // requestData needs both requestApi and appComponent's rxErrorHandler, so this must have
        // run before the first request.
        requestApi = appComponent!!.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_otc_order_list
    }

    /**
     * Returns true; initTabLayout sets the status bar colour itself, matching the tab background.
     */
    override fun isForbidSystemBarSet() = true


    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        mUserInfo = UserManager.newInstance.loginInfo
        initTabLayout()
        // The first load shows the loading indicator; later loads from refresh, tabs, resume and
        // load-more do not.
        requestData(true)
    }

    private fun initTabLayout() {
        //适配日夜模式
        if (UserSharedPreferences.newInstance.isNightVersion) {
            mTabLayout!!.setBackgroundColor(resources.getColor(R.color.home_black4_night))
        } else {
            mTabLayout!!.setBackgroundColor(resources.getColor(R.color.home_black4))
        }

        if (UserSharedPreferences.newInstance.isNightVersion) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black4_night), 0)
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black4), 0)
        }

        //顶部标题
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(getString(R.string.orderlists))
        initRecyclerView()

        initWidget()

    }

    override fun onResume() {
        super.onResume()

        // Reloads from page 1, so returning after load-more replaces the list instead of
        // appending to it.
        mCurPageNum = 1
        requestData(false)
    }

    private fun initRecyclerView() {
        ///设置刷新控件
        refreshLayout!!.setOnRefreshListener {
            mCurPageNum = 1
            requestData(false)
        }
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(getString(R.string.all)))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(getString(R.string.un_payed)))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(getString(R.string.has_payed)))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(getString(R.string.completed)))
        mTabLayout!!.addTab(mTabLayout!!.newTab().setText(getString(R.string.canceled)))

        // Any exception while setting these fonts is swallowed, so the tabs keep their default
        // font and the screen still loads.
        try {
            //设置字体
            val childAt = mTabLayout!!.getChildAt(0) as TextView
            FontUtils.setDinProBold(childAt, this)
            val childAt1 = mTabLayout!!.getChildAt(1) as TextView
            FontUtils.setDinProBold(childAt1, this)
            val childAt2 = mTabLayout!!.getChildAt(2) as TextView
            FontUtils.setDinProBold(childAt2, this)
            val childAt3 = mTabLayout!!.getChildAt(3) as TextView
            FontUtils.setDinProBold(childAt3, this)
        } catch (e: Exception) {

        }

        // Each selection resets to page 1 and maps the tab position to the tradeType string. For
        // example, the second tab (un_payed) sends "1" and the fifth (canceled) sends "4".
        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                mCurPageNum = 1
                when (tab?.position) {
                    0 -> {
                        mOrderType = ""
                        requestData(false)
                    }
                    1 -> {
                        mOrderType = "1"
                        requestData(false)
                    }
                    2 -> {
                        mOrderType = "2"
                        requestData(false)
                    }
                    3 -> {
                        mOrderType = "3"
                        requestData(false)
                    }
                    4 -> {
                        mOrderType = "4"
                        requestData(false)
                    }
                }
            }
        })
    }

    /**
     * Starts as "", the same value the first tab (all) sets, so the first load matches the
     * initially selected tab.
     */
    private var mOrderType = ""

    private fun initWidget() {
        //设置布局管理器
        mRecyclerView!!.layoutManager = FixedLinearLayoutManager(this, LinearLayout.VERTICAL, false)
        //设置Adapter

        mOtcOrderAdapter = OtcOrderAdapter()
        mOtcOrderAdapter.setOnLoadMoreListener(this, mRecyclerView)
        // isSelf decides which detail screen opens. Either way the whole row is passed as JSON,
        // not only its id.
        mOtcOrderAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter!!.data[position] as OtcOrderDetail
            if (item.isSelf) {
                OtcOrderDetailUserActivity.start(this, GsonUtils.newInstance.toJson2(item))
            } else {
                OtcOrderDetailBusinessActivity.start(this, GsonUtils.newInstance.toJson2(item))
            }
        }

        // Every child click on a row copies that row's orderNo, whichever child view was tapped.
        mOtcOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter!!.data[position] as OtcOrderDetail
            ClipboardUtils.copy(item.orderNo)
            showMessage(getString(R.string.had_copy_to_clipboard))
        }


        mRecyclerView?.setAdapter(mOtcOrderAdapter)

    }

    /**
     * Builds the request from the current page, size and tradeType, all sent as strings.
     * ResponseDataFunction unwraps the response into the order list, and failures go to the app's
     * rxErrorHandler before onError here.
     */
    private fun requestData(isShowLoading: Boolean) {
        val tradeType = mOrderType
        val param = OrderListVo(pageNum = mCurPageNum.toString(), pageSize = mCurPageSize.toString(), tradeType = tradeType)
        requestApi.listOrders(param)
                .compose(RxUtils.applyLoading(this, isShowLoading)
                )
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<OtcOrderDetail>>(appComponent.rxErrorHandler()) {
                    override fun onNext(list: ArrayList<OtcOrderDetail>) {
                        // Stops the pull-to-refresh spinner whether the result came from a refresh
                        // or not.
                        refreshLayout.finishRefresh()
                        // The empty view is created once and then kept for every later load.
                        if (mOtcOrderAdapter!!.emptyView == null) {
                            mOtcOrderAdapter!!.emptyView = createEmptyView()
                        }

                        // An empty result after page 1 only ends load-more and leaves the list as
                        // it is. An empty page 1 falls through, clears the list and leaves the
                        // empty view on screen.
                        if (list.isEmpty() && mCurPageNum != 1) {
                            //没有跟多数据
                            mOtcOrderAdapter!!.loadMoreEnd()
                        } else {
                            if (mCurPageNum == 1) {
                                mOtcList!!.clear()
                            }

                            mOtcList!!.addAll(list)

                            // setNewData is used while the adapter shows nothing yet; otherwise
                            // mOtcList has changed and notifyDataSetChanged redraws the rows.
                            if (mOtcOrderAdapter!!.data.isEmpty()) {
                                mOtcOrderAdapter!!.setNewData(mOtcList)
                            } else {
                                mOtcOrderAdapter!!.notifyDataSetChanged()
                            }


                            // For example, if page 1 returns 10 rows, load-more stays on; if page
                            // 2 then returns 4 rows, it ends. A later page of exactly 10 keeps
                            // load-more on until a page comes back empty.
                            if (list.size == mCurPageSize) {
                                mOtcOrderAdapter!!.loadMoreComplete()
                            } else {
                                mOtcOrderAdapter!!.loadMoreEnd()
                            }
                        }

                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        refreshLayout.finishRefresh()
                        // A failed page 1 keeps the current list and page number; only load-more
                        // failures roll the page back and show the retry state.
                        if (mCurPageNum > 1) {
                            mCurPageNum--
                            mOtcOrderAdapter.loadMoreFail()
                        }
                    }
                })

    }

    @SuppressLint("InflateParams")
    private fun createEmptyView(): View {
        // It is inflated with no parent, which is why the lint warning is suppressed; the adapter
        // attaches it later.
        val emptyLayout = View.inflate(this, R.layout.empty_view_newlogo, null)
        val tipsView = emptyLayout.findViewById<TextView>(R.id.tv_empty_tips)
        tipsView.text = getString(R.string.no_record)

        return emptyLayout
    }


    /**
     * This holds the rows of every page loaded so far for the current tab; page 1 results clear it
     * before adding.
     */
    private var mOtcList: java.util.ArrayList<OtcOrderDetail> = ArrayList()

companion object {

    // Starts the screen from the given activity with no extras; all filter and page state starts
    // fresh in initData.
    fun start(activity: FragmentActivity?) {
        val intent = Intent(activity, OtcOrderListActivity::class.java)
        activity?.startActivity(intent)
    }
}


}
