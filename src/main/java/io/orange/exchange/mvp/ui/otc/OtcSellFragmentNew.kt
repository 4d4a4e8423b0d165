/*
 * Lists OTC orders for the token and legal-currency pair picked in the hosting OTCNewAcytivity,
 * and lets the user pick one to deal with. Rows arrive two ways: requestOtcTransList fetches a
 * page through OtcApi on first load, on pull-to-refresh and on refreshList, while getOrderList
 * replaces the rows with lists pushed over EventBus. Both write into mOtcList, the list handed to
 * the adapter. setupFragmentComponent has to run before initData, since the request uses
 * requestApi and mAppComponent.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.OtcTransOrderAdapter
import io.orange.exchange.mvp.entity.response.OtcOrderlistSub
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.mvp.entity.response.UserqryGoodsVo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.RxUtils

import kotlinx.android.synthetic.main.empty_view_otc.view.*
import kotlinx.android.synthetic.main.fragment_otc_sell.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

//出售USDT列表
class OtcSellFragmentNew : ExchangeBaseFragment<IPresenter>() {

    private var mOtcTransAdapter: OtcTransOrderAdapter? =null
    /**
     * Backing list for the adapter, filled by both the paged request and the EventBus push.
     */
    private var mOtcList= ArrayList<OtcTransOrder>()//交易法币订单列表

    private lateinit var mAppComponent: AppComponent
    private lateinit var requestApi: OtcApi

    /**
     * Set on every child click, so it holds the last order tapped and stays null until the first
     * tap.
     */
    private var mCurOtcTransOrder: OtcTransOrder? = null//记录当前选中的数据源

    private var mOtcTransActivity: OTCNewAcytivity? = null

    /**
     * Page sent with each request; 1 means the response replaces the rows instead of adding to
     * them.
     */
    private var mCurPageNum = 1//当前页数
    private var mPageSize = 10//每页展示数
    private var basecoin=""

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.mAppComponent = appComponent
        // Builds the Retrofit service used by requestOtcTransList.
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_otc_sell, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }



    override fun initData(savedInstanceState: Bundle?) {
        // The !! throws a NullPointerException when the fragment was created without a "basecoin"
        // argument.
        basecoin=arguments?.getString("basecoin")!!
        // Throws a ClassCastException unless the host is OTCNewAcytivity, which supplies the pair
        // names for requests and channel matching.
        mOtcTransActivity = requireActivity() as OTCNewAcytivity
        getIntentData()
        initWidget()
    }

    private fun getIntentData() {

    }

    /**
     * 初始化列表和下拉刷新，并请求列表数据
     */
    @SuppressLint("CheckResult")
    private fun initWidget() {

        //初始化交易法币币种RecyclerView
        initRecyclerView()
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh re-requests the current page without resetting mCurPageNum,
                // unlike refreshList.
                requestOtcTransList()
            }
        })
        requestOtcTransList()

    }

    override fun setData(data: Any?) {

    }

    private fun getEmptyView(): View {
        // Inflated with no parent; its tip text is set to the no-record string.
        val emptyView: View = View.inflate(requireContext(), R.layout.empty_view_otc, null)
        var conText = emptyView.tv_empty_tips as TextView
        conText.setText(getString(R.string.no_record))
        return emptyView
    }


    /**
     * 初始化交易法币币种RecyclerView
     */
    private fun initRecyclerView() {
        mRecyclerViewotcsell?.layoutManager = FixedLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        mOtcTransAdapter = OtcTransOrderAdapter()
        mRecyclerViewotcsell?.adapter = mOtcTransAdapter
        mOtcTransAdapter?.bindToRecyclerView(mRecyclerViewotcsell)
        //选中法币交易
        mOtcTransAdapter?.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The order is stored before the view id is checked, so any child click updates
                // the selection, but only btnDeal posts the order on EventBus.
                mCurOtcTransOrder = adapter.data[position] as OtcTransOrder
                when (view.id) {
                    R.id.btnDeal -> {
                        EventBus.getDefault().post(mCurOtcTransOrder)

                    }
                }
            }
        }

        mOtcTransAdapter?.setEmptyView(getEmptyView())
        mOtcTransAdapter?.setNewData(mOtcList)
    }

    fun getCurOtcTransOrderItem(): OtcTransOrder? {

        return mCurOtcTransOrder
    }

    /**
     * 刷新列表
     *
     */
    fun refreshList() {
        // Resets to page 1 so the response clears mOtcList before adding.
        mCurPageNum = 1
        requestOtcTransList()
    }

    /**
     * 请求交易列表数据
     */
    private fun requestOtcTransList() {
        var legalCurrencyName = mOtcTransActivity?.getCurUnitName()
        var tokenName = mOtcTransActivity?.getCurTokenName()
        // Without both names from the activity, no request is sent.
        if (legalCurrencyName == null || tokenName == null) return

        requestApi.queryGoodsByUser(UserqryGoodsVo("1", "100", mCurPageNum.toString(),tokenName, "", legalCurrencyName))
                .compose(RxUtils.applyLoading(this))
                .map(ResponseDataFunction<ArrayList<OtcTransOrder>>())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<OtcTransOrder>>(mAppComponent.rxErrorHandler()) {
                    override fun onNext(value: ArrayList<OtcTransOrder>) {
                        // Stops the refresh spinner whenever a response arrives, empty or not.
                        refreshLayout.finishRefresh()
                        // Restores the empty view if the adapter has none, so an empty first page
                        // still shows the no-record tip.
                        if (mOtcTransAdapter?.getEmptyView() == null) {
                            mOtcTransAdapter?.setEmptyView(getEmptyView())
                        }
                        // An empty page beyond the first only ends load-more and keeps the rows;
                        // an empty first page clears the list and leaves the empty view showing.
                        if (value.isEmpty() && mCurPageNum != 1) {
                            mOtcTransAdapter?.loadMoreEnd()
                        } else {
                            if(mCurPageNum == 1){
                                mOtcList.clear()
                            }
                            mOtcList.addAll(value)
                            // While the adapter has no rows, the list is set afresh and load-more
                            // is disabled if it cannot fill the screen; otherwise a full redraw is
                            // enough.
                            if (mOtcTransAdapter?.data == null || mOtcTransAdapter!!.data.isEmpty()) {
                                mOtcTransAdapter?.setNewData(mOtcList)
                                mOtcTransAdapter?.disableLoadMoreIfNotFullPage()
                            } else {
                                mOtcTransAdapter?.notifyDataSetChanged()
                            }
                            mOtcTransAdapter?.loadMoreComplete()
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // Calls the base error handling first, then stops the spinner so a failed
                        // refresh does not hang.
                        refreshLayout.finishRefresh()
                    }
                })
    }

    @Subscriber//订阅order list
    fun getOrderList(otcOrderlistSub: OtcOrderlistSub) {
        var data =otcOrderlistSub.ticker
        // Messages whose ticker is null or empty, or whose channel is not the list of the pair
        // shown, are dropped. A pushed empty list therefore never clears the rows already shown.
        val pair = "${mOtcTransActivity?.getCurTokenName()}_${mOtcTransActivity?.getCurUnitName()}".lowercase()
        // With token "USDT" and unit "CNY" the accepted channel is
        // "market.usdt_cny.own_otc_list.1"; the pair is lowercased before comparing.
        if(data == null || data.isEmpty() || !otcOrderlistSub.channel.equals("market.$pair.own_otc_list.1")) {
            return
        }
        var newdata = ArrayList<OtcTransOrder>()
        for (elementdata in data) {
            // Throws a ClassCastException if any pushed element is not an OtcTransOrder.
            var itemdata=elementdata as OtcTransOrder
            newdata.add(itemdata)
        }
        // A push replaces every row, whatever page the paged request had reached.
        mOtcList.clear()
        mOtcList.addAll(newdata)
        mOtcTransAdapter?.notifyDataSetChanged()
    }

}
