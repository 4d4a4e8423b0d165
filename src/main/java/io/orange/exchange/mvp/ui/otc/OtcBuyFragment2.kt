/*
 * Shows the OTC order list for the host activity's current token and unit pair in a
 * pull-to-refresh RecyclerView and keeps it current from two sources. requestOtcTransList fetches
 * the list through OtcApi on start, on pull-down and from refreshList. getOrderList replaces the
 * list when an EventBus push for the matching channel arrives. Both paths refill the shared
 * otcList and then tell the adapter, and tapping a row's btnDeal posts that row on EventBus for
 * other subscribers.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.otc.OtcTransOrderAdapter
import io.orange.exchange.mvp.entity.response.OtcOrderlistSub
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.mvp.entity.response.UserqryGoodsVo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.RxUtils

import kotlinx.android.synthetic.main.fragment_otc_buy.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class OtcBuyFragment2 : ExchangeBaseFragment<IPresenter>() {

    /**
     * Created in initRecyclerView, so it stays null until initData has run, and every use goes
     * through safe calls.
     */
    private var otcTransAdapter: OtcTransOrderAdapter? = null
    private lateinit var appComponent: AppComponent
    private lateinit var api: OtcApi
    /**
     * Supplies the pair for both the request and the push-channel check.
     */
    private var otcTransActivity: OTCNewAcytivity? = null
    private var coinName = ""
    private var otcList = ArrayList<OtcTransOrder>()
    /**
     * Decides whether a response replaces or extends otcList; the code here only ever sets it to
     * 1.
     */
    private var pageNum = 1
    private var pageSize = 100
    /**
     * Set on a click on any child view of a row, not only btnDeal, and read back through
     * getCurOtcTransOrder.
     */
    private var curOtcTransOrder: OtcTransOrder? = null

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // api and appComponent are lateinit, so this must run before the first requestOtcTransList
        // call.
        api = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_otc_buy, container, false)
        return view
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast throws if the fragment is hosted by any other activity.
        otcTransActivity = requireActivity() as OTCNewAcytivity
        getIntentData()
        initWidget()
    }

    private fun getIntentData() {
        // The !! throws when the fragment was created without a "basecoin" argument.
        coinName = arguments?.getString("basecoin")!!
    }

    @SuppressLint("CheckResult")
     private fun initWidget() {
        initRecyclerView()
        refreshLayout.setOnRefreshListener(
            OnRefreshListener {
                requestOtcTransList()
            })
        // Loads once at start; after that, only a pull-down or refreshList triggers a fetch.
        requestOtcTransList()
    }

    override fun setData(data: Any?) {

    }

    private fun getEmptyView(): View? {
        val view = View.inflate(requireContext(), R.layout.empty_view_otc, null)
        val tvTips: TextView = view.findViewById(R.id.tv_empty_tips)
        tvTips.text = getString(R.string.no_record)
        return view
    }

    private fun initRecyclerView() {
        mRecyclerViewotcbuy?.layoutManager = FixedLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        otcTransAdapter = OtcTransOrderAdapter()
        mRecyclerViewotcbuy?.adapter = otcTransAdapter
        otcTransAdapter?.bindToRecyclerView(mRecyclerViewotcbuy)
        otcTransAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // The position indexes the adapter's data, which is fed from otcList.
                curOtcTransOrder = adapter.data[position] as OtcTransOrder
                if (view.id == R.id.btnDeal) {
                    EventBus.getDefault().post(curOtcTransOrder)
                }
            }
        })
        // Set before the data so an empty first load shows the no-record view.
        otcTransAdapter?.setEmptyView(getEmptyView())
        otcTransAdapter?.setNewData(otcList)
    }

    fun getCurOtcTransOrder() : OtcTransOrder? {
        return curOtcTransOrder
    }

    private fun requestOtcTransList() {
        val coinUnit = otcTransActivity?.getCurUnitName()
        val tokenName = otcTransActivity?.getCurTokenName()
        // While the activity has no token or unit name yet, no request is sent at all.
        if (coinUnit != null && tokenName != null) {
            api.queryGoodsByUser(UserqryGoodsVo(
                "2",
                "100",
                pageNum.toString(),
                 tokenName,
                "",
                coinUnit))
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object: ErrorHandleSubscriber<ArrayList<OtcTransOrder>>(appComponent.rxErrorHandler()) {
                    override fun onNext(newData: ArrayList<OtcTransOrder>) {
                        refreshLayout.finishRefresh()
                        // Restores the empty view if it is missing, so an empty list still shows
                        // the no-record view.
                        if (otcTransAdapter?.emptyView == null) {
                            otcTransAdapter?.setEmptyView(getEmptyView())
                        }
                        // An empty result on page 1 takes the else branch: otcList is cleared, so
                        // the empty view appears. Only an empty later page ends load-more.
                        if (newData.isEmpty() && pageNum != 1) {
                            otcTransAdapter?.loadMoreEnd()
                        } else {
                            if (pageNum == 1) otcList.clear()
                            otcList.addAll(newData)
                            // While the adapter holds no rows, the list is handed over again and
                            // load-more is turned off if one page fills the screen; otherwise a
                            // full redraw is enough.
                            if (otcTransAdapter?.data == null || otcTransAdapter?.data?.isEmpty() == true) {
                                otcTransAdapter?.setNewData(otcList)
                                otcTransAdapter?.disableLoadMoreIfNotFullPage()
                            } else {
                                otcTransAdapter?.notifyDataSetChanged()
                            }
                            otcTransAdapter?.loadMoreComplete()
                        }
                    }

                    override fun onError(t: Throwable) {
                        // super passes the error to the shared error handler, and the next line
                        // stops the refresh spinner.
                        super.onError(t)
                        refreshLayout.finishRefresh()
                    }
                })
        }
    }

    fun refreshList() {
        // Resetting to page 1 makes the response replace the list instead of adding to it.
        pageNum = 1
        requestOtcTransList()
    }


    @Subscriber //接收eventBus的订阅类型消息
    fun getOrderList(otcOrderlistSub: OtcOrderlistSub) {
        val tickerlist = otcOrderlistSub.ticker
        // Pushes apply only when the channel is the list of the pair shown and the ticker list is
        // non-empty; otherwise the current list stays as it is.
        val pair = "${otcTransActivity?.getCurTokenName()}_${otcTransActivity?.getCurUnitName()}".lowercase()
        if (tickerlist == null || tickerlist.isEmpty() || otcOrderlistSub.channel != "market.$pair.own_otc_list.2"){

        }else{
            // The pushed tickers replace otcList in full, with no merging with rows from the last
            // request.
            val buylist = ArrayList<OtcTransOrder>()
            for(i in tickerlist) {
                buylist.add(i)
            }
            otcList.clear()
            otcList.addAll(buylist)
            otcTransAdapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
