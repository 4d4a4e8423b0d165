/*
 * Shows the signed-in user's quick OTC orders as a paged list, filtered by status tabs. initData
 * reads the user, builds the tabs and list, and requests page 1. Resume, pull-to-refresh and tab
 * changes reset mCurPageNum to 1 and request again, while the adapter's load-more callback moves
 * to the next page. All of these paths share mCurPageNum, mOrderType and mOtcList, and the reply
 * handler uses the page number to decide whether to replace or append. A row tap opens the order's
 * detail screen with the order as JSON, and a child-view tap copies its order number.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.boxex.exchange.mvp.entity.response.OtcQuickOrderDetail as OtcOrder
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.OtcOrderAdapter as OtcQuickOrderAdapter
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.activity_otc_order_list.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody.Companion.toRequestBody

class OtcQuickOrderListActivity : BoxExActivity<IPresenter>(), IView, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var appComponent: AppComponent
    /**
     * Set in setupActivityComponent, so that must run before any requestData call.
     */
    private lateinit var requestApi: OtcApi

    private var mUserInfo: UserInfo? = null

    /**
     * One-based page sent to the server as a text request body.
     */
    private var mCurPageNum = 1

    /**
     * Also the full-page test: a reply of exactly this many items means more pages may follow.
     */
    private var mCurPageSize = 10

    /**
     * Holds every loaded page. After the first setNewData, later pages are added to this same list
     * and the adapter is only notified, so the adapter must keep showing this list object.
     */
    private var mOtcList = ArrayList<OtcOrder>()

    /**
     * Status filter sent with each request; the empty string is the value used for the first tab.
     */
    private var mOrderType = ""

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_otc_order_list

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Read once, so the KYC check in requestData uses this snapshot for the life of the
        // screen.
        mUserInfo = UserManager.instance.userInfo
        initWidget()
        // Only this call shows the loading indicator; the onResume request that follows runs
        // without it.
        requestData(true)
    }

    private fun initWidget() {
        toolbar_title.text = getString(R.string.orderlists)
        initTabLayout()
        initRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded from page 1 on each resume with the current type. On first start this
        // follows the loading request from initData.
        mCurPageNum = 1
        requestData(false)
    }

    /**
     * 初始化TabLayout
     */
    private fun initTabLayout() {
        // Refresh restarts from page 1 but keeps the selected status filter.
        refreshLayout.setOnRefreshListener {
            mCurPageNum = 1
            requestData(false)
        }
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.all)))
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.unpayed)))
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.has_payed)))
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.completed)))
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.canceled)))
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mCurPageNum = 1
                // Maps the tab position to a status code, so position 3 sends "3". An unknown
                // position returns before any request, though the page has already been reset to
                // 1.
                mOrderType = when(tab?.position){
                    0 ->{
                        ""
                    }
                    1 ->{
                        "1"
                    }
                    2 ->{
                        "2"
                    }
                    3 ->{
                        "3"
                    }
                    4 ->{
                        "4"
                    }
                    else -> return
                }
                requestData(false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Created in initRecyclerView; requestData uses it, so initWidget must run before the first
     * request.
     */
    private lateinit var mOtcOrderAdapter: OtcQuickOrderAdapter

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mOtcOrderAdapter = OtcQuickOrderAdapter()
        // Binds this activity's onLoadMoreRequested to scrolling near the end of mRecyclerView.
        mOtcOrderAdapter.setOnLoadMoreListener(this,mRecyclerView)
        mOtcOrderAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val otcOrder: OtcOrder = adapter.data[position] as OtcOrder
            OtcQuickOrderDetailActivity.start(this, GsonUtils.toJson(otcOrder))
        }
        // Copies the order number whichever child view raised the click.
        mOtcOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
             val otcOrder: OtcOrder = adapter.data[position] as OtcOrder
            ClipboardUtils.copy(otcOrder.orderNum)
            showMessage(getString(R.string.had_copy_to_clipboard))
        }
        mRecyclerView?.adapter = mOtcOrderAdapter
    }

    /**
     * 请求服务器获取订单列表
     * @param isShowLoading 是否显示loading
     */
    private fun requestData(isShowLoading: Boolean) {
        // At this KYC level, no request is sent; the list is cleared and the empty view is shown
        // instead.
        if (mUserInfo?.kycLevel == "KYC_LEVEL_1"){
            mOtcOrderAdapter.setEmptyView(getEmptyView())
            mOtcOrderAdapter.setNewData(null)
            return
        }
        requestApi.listApayOrders(mCurPageNum.toString().toRequestBody(),mCurPageSize.toString().toRequestBody()
            ,mOrderType.toRequestBody())
            .compose(RxUtils.applyLoading(this, isShowLoading))
            .map(ResponseDataFunction<ArrayList<OtcOrder>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<OtcOrder>>(appComponent.rxErrorHandler()) {
                override fun onNext(otcQuickOrderList: ArrayList<OtcOrder>) {
                    refreshLayout.finishRefresh()
                    // The empty view is attached only once a reply has arrived, so it is not shown
                    // while the first page is loading.
                    if (mOtcOrderAdapter.emptyView == null) {
                        mOtcOrderAdapter.setEmptyView(getEmptyView())
                    }
                    // An empty later page only ends loading more. An empty first page goes to the
                    // else branch, which clears the list and ends loading more because 0 is not
                    // the page size.
                    if (otcQuickOrderList.isEmpty() && mCurPageNum != 1) {
                        mOtcOrderAdapter.loadMoreEnd()
                    } else {
                        // Page 1 replaces the old contents; later pages are appended to them.
                        if (mCurPageNum == 1) {
                            mOtcList.clear()
                        }
                        mOtcList.addAll(otcQuickOrderList)
                        if (mOtcOrderAdapter.data.isEmpty()) {
                            mOtcOrderAdapter.setNewData(mOtcList)
                        } else {
                            mOtcOrderAdapter.notifyDataSetChanged()
                        }
                        // With a page size of 10, a reply of 10 items lets load-more ask for the
                        // next page, while 7 items ends it.
                        if (otcQuickOrderList.size == mCurPageSize) {
                            mOtcOrderAdapter.loadMoreComplete()
                        } else {
                            mOtcOrderAdapter.loadMoreEnd()
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                    // Only a failed load-more rolls back: if page 3 fails, the page returns to 2,
                    // so the next load-more asks for page 3 again. A failed page-1 request leaves
                    // the current list unchanged.
                    if (mCurPageNum > 1) {
                        mCurPageNum--
                        mOtcOrderAdapter.loadMoreFail()
                    }
                }
            })
    }

    override fun onLoadMoreRequested() {
        // The page number is raised before the request. The reply handler uses it to decide
        // whether to append; onError lowers it again when the request fails.
        mCurPageNum++
        requestData(false)
    }
    /**
     * 初始化没有数的时传递嵌套布局进去
     */
    private fun getEmptyView(): View {
        // Inflated fresh on each call, so every setEmptyView gets its own view.
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        val tvEmptyTips: TextView = emptyView.findViewById(R.id.tv_empty_tips)
        tvEmptyTips.text = getString(R.string.no_record)
        return emptyView
    }

    companion object {
        /**
         * Opens the list screen without extras; the filter starts on the first tab.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, OtcQuickOrderListActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
