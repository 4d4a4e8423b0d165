/*
 * Shows a paged list of OTC orders fetched through OtcApi.queryGoodsByUser, using the legal coin
 * and symbol that the parent OtcTransActivity supplies. setupFragmentComponent receives the
 * Retrofit service before initData runs. initData then takes the parent fragment, builds the list
 * and adapter, and makes the first request. Each result goes into otcList, which the adapter
 * shares: page one clears it and any later page appends to it. Tapping a row's deal button stores
 * that order and asks the parent to open its popup with 2, and the parent can read the stored
 * order back.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.otc.OtcTransOrderAdapter
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.mvp.entity.response.UserqryGoodsVo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.RxUtils
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Buy tab of the OTC trade screen: a refreshable list of OTC orders.
 */
class OtcBuyFragment : ExchangeBaseFragment<IPresenter>() {

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    /**
     * Set in initData. While it is null, requestOtcTransList returns without sending a request.
     */
    private var otcTransActivity: OtcTransActivity? = null

    /**
     * This same list instance is handed to the adapter through setNewData, so changing it in place
     * and then notifying redraws the rows.
     */
    private val otcList = arrayListOf<OtcTransOrder>()
    private var otcTransAdapter: OtcTransOrderAdapter? = null
    /**
     * The page number sent with each request. refreshList resets it to 1.
     */
    private var curPageNum = 1
    private var pageSize = 10
    /**
     * The row whose child view was clicked last. getCurOtcTransOrderItem returns it.
     */
    private var curOtcTransOrder: OtcTransOrder? = null

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // This must run before any request, because requestApi is lateinit and reading it unset
        // throws.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(
                OtcApi::class.java
        )
    }

    override fun initView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_otc_buy, container, false)
        return v
    }

    override fun initData(savedInstanceState: Bundle?) {
        // requireParentFragment throws if there is no parent fragment, and the cast throws if the
        // parent is another type.
        otcTransActivity = requireParentFragment() as OtcTransActivity
        getIntentData()
        initWidget()
    }

    private fun getIntentData() {

    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        initRecyclerView()
        // Pull-to-refresh restarts from page one.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshList()
        }
        requestOtcTransList()
    }

    /**
     * Resetting to page one makes the next successful response replace otcList instead of adding
     * to it.
     */
    fun refreshList() {
        curPageNum = 1
        requestOtcTransList()
    }

    override fun setData(data: Any?) {

    }

    private fun createEmptyView(): View {
        val emptyView = View.inflate(requireContext(), R.layout.empty_view, null)
        emptyView.findViewById<TextView>(R.id.tv_empty_tips).text = getString(R.string.no_record)
        return emptyView
    }

    private fun initRecyclerView() {
        view?.findViewById<RecyclerView>(R.id.mRecyclerViewotcbuy)?.layoutManager = FixedLinearLayoutManager(requireContext(), LinearLayout.VERTICAL, false)
        otcTransAdapter = OtcTransOrderAdapter()
        view?.findViewById<RecyclerView>(R.id.mRecyclerViewotcbuy)?.adapter = otcTransAdapter!!
        otcTransAdapter?.bindToRecyclerView(view?.findViewById<RecyclerView>(R.id.mRecyclerViewotcbuy))
        // Any child click records the row, but only btnDeal opens the popup.
        otcTransAdapter?.setOnItemChildClickListener { adapter, view, position ->
            curOtcTransOrder = adapter.data.get(position) as OtcTransOrder
            if (view.id == R.id.btnDeal) {
                otcTransActivity?.showBuyAndSellPopup(2)
            }
        }
        // The adapter shows this view while otcList has no rows.
        otcTransAdapter?.emptyView = createEmptyView()
        otcTransAdapter?.setNewData(otcList)
    }

    fun getCurOtcTransOrderItem(): OtcTransOrder? {
        return curOtcTransOrder
    }

    private fun requestOtcTransList() {
        // If the parent is missing or returns a null coin or symbol, no request is made.
        val legalcoin = otcTransActivity?.getLegalcoin() ?: return
        val symbol = otcTransActivity?.getSymbol2() ?: return
        requestApi.queryGoodsByUser(UserqryGoodsVo(
                "2",
                "100",
                curPageNum.toString(),
                symbol,
                "",
                legalcoin))
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<OtcTransOrder>>(appComponent.rxErrorHandler()) {
                    // On page 1 an empty result still clears otcList, so the empty view appears.
                    // On a later page an empty result only ends load-more and leaves the list
                    // unchanged.
                    override fun onNext(data: ArrayList<OtcTransOrder>) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        if (otcTransAdapter?.emptyView == null) {
                            otcTransAdapter?.emptyView = createEmptyView()
                        }
                        if (data.isEmpty() && curPageNum != 1) {
                            otcTransAdapter?.loadMoreEnd()
                        } else {
                            if (curPageNum == 1) {
                                otcList.clear()
                            }
                            otcList.addAll(data)
                            // The adapter holds otcList itself, so this branch runs only when the
                            // list is still empty after addAll. Otherwise a full notify redraws
                            // the rows.
                            if (otcTransAdapter?.data.isNullOrEmpty()) {
                                otcTransAdapter?.setNewData(otcList)
                                otcTransAdapter?.disableLoadMoreIfNotFullPage()
                            } else {
                                otcTransAdapter?.notifyDataSetChanged()
                            }
                            otcTransAdapter?.loadMoreComplete()
                        }
                    }

                    // Calling the superclass passes the error to the shared handler, and finishing
                    // the refresh stops the pull-to-refresh spinner.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
