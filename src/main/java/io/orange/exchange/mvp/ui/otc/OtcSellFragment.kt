/*
 * Shows a paged, pull-to-refresh list of OTC orders inside a parent OtcTransActivity, loaded
 * through OtcApi.queryGoodsByUser. setupFragmentComponent must run first to supply the
 * AppComponent and API. initData then finds the parent, builds the RecyclerView and adapter, and
 * sends the first request. Each response is written into mOtcList, the list the adapter was given.
 * Tapping an item's deal button records that order and asks the parent to open its popup; the
 * parent can read the order back through getCurOtcTransOrderItem.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.otc.OtcTransOrderAdapter as OtcSellAdapter
import io.orange.exchange.mvp.entity.response.OtcTransOrder
import io.orange.exchange.mvp.entity.response.UserqryGoodsVo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.utils.RxUtils

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class OtcSellFragment: BoxExFragment<IPresenter>(){
    private lateinit var mAppComponent: AppComponent
    private lateinit var requestApi: OtcApi

    /**
     * Passed to the adapter with setNewData, so changing it and then calling notifyDataSetChanged
     * updates what is shown.
     */
    private val mOtcList: ArrayList<OtcTransOrder> = arrayListOf()
    private var mOtcTransAdapter: OtcSellAdapter? = null
    private var mOtcTransActivity: OtcTransActivity? = null
    /**
     * Page number sent with each request. refreshList resets it to 1, which also makes the next
     * response replace the list instead of adding to it.
     */
    private var mCurPageNum: Int = 1
    private var mPageSize: Int = 10
    private var mCurOtcTransOrder:OtcTransOrder? = null

    /**
     * Returns the order from the most recent item child click, or null until one happens.
     */
    fun getCurOtcTransOrderItem():OtcTransOrder?{
        return mCurOtcTransOrder
    }

    /**
     * Both lateinit fields are set here, so this must run before initData; any earlier use of them
     * throws UninitializedPropertyAccessException.
     */
    override fun setupFragmentComponent(appComponent: AppComponent) {
        mAppComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun initView(inflater: LayoutInflater,container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_otc_sell, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Throws ClassCastException if the parent fragment is not an OtcTransActivity. It is set
        // before initWidget because requestOtcTransList sends nothing while it is null.
        mOtcTransActivity = requireParentFragment() as OtcTransActivity
        getIntentData()
        initWidget()
    }

    override fun setData(data: Any?) {
    }

    private fun getIntentData(){
    }
    @SuppressLint("CheckResult")
    private fun initWidget(){
        initRecyclerView()
        // A pull-down always reloads from the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshList() }
        requestOtcTransList()
    }
    private fun getEmptyView(): View {
        // The adapter shows this view whenever its data is empty.
        val emptyView = View.inflate(requireContext(), R.layout.empty_view, null)
        val emptyViewTv = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
        emptyViewTv.text = getString(R.string.no_record)
        return emptyView
    }
    private fun initRecyclerView(){
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewotcsell)?.layoutManager  = FixedLinearLayoutManager(requireContext(), RecyclerView.VERTICAL,false)
        mOtcTransAdapter = OtcSellAdapter()
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewotcsell)?.adapter = mOtcTransAdapter

        mOtcTransAdapter?.bindToRecyclerView(requireView().findViewById(R.id.mRecyclerViewotcsell))
        mOtcTransAdapter?.setOnItemChildClickListener { adapter, view, position ->
            // Any child click selects the item; only the deal button opens the popup
            mCurOtcTransOrder = adapter.data[position] as OtcTransOrder
            when (view.id) {
                R.id.btnDeal -> {
                    mOtcTransActivity?.showBuyAndSellPopup(1)
                }
            }
        }
        mOtcTransAdapter?.emptyView = this.getEmptyView()
        mOtcTransAdapter?.setNewData(mOtcList)
    }
    fun refreshList(){
        mCurPageNum = 1
        requestOtcTransList()
    }
    private fun requestOtcTransList(){
        val language = mOtcTransActivity?.initLanguage()
        val symbol2 = mOtcTransActivity?.getSymbol2()
        if(language != null && symbol2 != null){
            // If the parent gives a null language or symbol2, no request is sent and no error
            // appears.
            requestApi.queryGoodsByUser(UserqryGoodsVo("1","100",mCurPageNum.toString(),symbol2,"",language))
                    .compose(RxUtils.applySchedulers(this))
                    .map(ResponseDataFunction<ArrayList<OtcTransOrder>>())
                    .subscribe(object:ErrorHandleSubscriber<ArrayList<OtcTransOrder>>(mAppComponent.rxErrorHandler()){
                        override fun onNext(otcTransOrder: ArrayList<OtcTransOrder>) {
                            // The refresh spinner is stopped on both success and failure, and the
                            // failure path also stops it.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            if(mOtcTransAdapter?.emptyView == null){
                                mOtcTransAdapter?.emptyView = getEmptyView()
                            }
                            // An empty page after the first ends load-more. An empty first page
                            // takes the else branch instead. For example, a refresh that returns
                            // [] clears the list and adds nothing, so setNewData shows the empty
                            // view.
                            if(otcTransOrder.isEmpty() && mCurPageNum!=1) {
                                mOtcTransAdapter?.loadMoreEnd()
                            } else {
                                if(mCurPageNum == 1){
                                    mOtcList.clear()
                                }
                                mOtcList.addAll(otcTransOrder)
                                // The first fill goes through setNewData and
                                // disableLoadMoreIfNotFullPage; later responses only notify the
                                // adapter of changes to the shared list.
                                if((mOtcTransAdapter?.data == null || mOtcTransAdapter?.data?.isEmpty() == true )){
                                    mOtcTransAdapter?.setNewData(mOtcList)
                                    mOtcTransAdapter?.disableLoadMoreIfNotFullPage()
                                }else{
                                    mOtcTransAdapter?.notifyDataSetChanged()
                                }
                                mOtcTransAdapter?.loadMoreComplete()
                            }
                        }
                        // super passes the error to the app's rxErrorHandler before the spinner is
                        // stopped.
                        override fun onError(t: Throwable) {
                            super.onError(t)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        }

                    })
        }
    }
}
