/*
 * Shows the user's OTC ads in a pull-to-refresh list inside AdvertiseManageActivity, loaded with a
 * fixed tradeType of "2". setupFragmentComponent must run first, because it fills the lateinit
 * requestApi and mAppComponent that every later request uses. initData then captures the host
 * activity and calls initWidget, which builds the list, hooks swipe-to-refresh and makes the first
 * request. Each response is written into the shared mOtcList that the adapter displays. Taps on an
 * item's buttons record that ad, then either hand start/stop and take-down to the host activity or
 * fetch the ad and open OtcPubAdvActivity to edit it.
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.AdManageAdapter as OtcAdvsAdapter
import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.request.QryUserGoodsVo
import io.orange.exchange.mvp.entity.response.AdvResVo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.c2c.AdvertiseManageActivity
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class OtcAdSellFragment : BoxExFragment<IPresenter>() {
    /**
     * Handed to the adapter through setNewData, then cleared and appended in place by
     * requestOtcTransList, so it and the adapter's rows change together.
     */
    private val mOtcList = arrayListOf<AdvResVo>()
    private var mOtcTransAdapter: OtcAdvsAdapter? = null

    /**
     * Only refreshList sets this, and it sets it to 1; while it is 1, each response replaces the
     * list instead of appending to it.
     */
    private var mCurPageNum = 1
    /**
     * Sent as a string in the query, so one request asks for at most 100 ads.
     */
    private var mPageSize = 100
    /**
     * The ad whose child view was tapped last; getCurOtcTransOrderItem returns it.
     */
    private var mCurOtcTransOrder: AdvResVo? = null
    /**
     * Set in initData by casting the host; any other host activity makes that cast throw
     * ClassCastException.
     */
    private var mOtcPayManagerActivity: AdvertiseManageActivity? = null

    private lateinit var requestApi: OtcApi
    private lateinit var mAppComponent: AppComponent
    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.mAppComponent = appComponent
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun setData(data: Any?) {
    }

    override fun initView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_otc_sell, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun initData(savedInstanceState: Bundle?) {
        // Captured before initWidget so the click handlers can delegate start/stop and take-down
        // to the host.
        mOtcPayManagerActivity = requireActivity() as AdvertiseManageActivity
        getIntentData()
        initWidget()
    }

    private fun getIntentData() {
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        initRecyclerView()
        // A swipe goes through refreshList, which resets to page 1 before reloading.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                refreshList()
            }
        requestOtcTransList()
    }

    /**
     * Built fresh on each call, because a view can have only one parent.
     */
    private fun getEmptyView(): View {
        val view = View.inflate(requireContext(), R.layout.empty_view, null)
        val tvTips: TextView = view.findViewById(R.id.tv_empty_tips)
        tvTips.text = getString(R.string.no_record)
        return view
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewotcsell)
            ?.layoutManager =
            FixedLinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false
            )

        mOtcTransAdapter = OtcAdvsAdapter()

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewotcsell)?.adapter =
            mOtcTransAdapter
        mOtcTransAdapter?.bindToRecyclerView(requireView().findViewById(R.id.mRecyclerViewotcsell))

        mOtcTransAdapter?.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // Kept in a field so it can still be read through getCurOtcTransOrderItem after
                // the click.
                mCurOtcTransOrder = adapter.data.get(position) as AdvResVo
                if (mCurOtcTransOrder == null) return

                when (view.id) {
                    R.id.startstopoder -> {
                        // An ad without a status does nothing here; id is force-unwrapped and
                        // throws if it is null.
                        if (mCurOtcTransOrder!!.status == null) return
                        mOtcPayManagerActivity?.startAndStopOrder(mCurOtcTransOrder!!.id!!, mCurOtcTransOrder!!.status!!)
                    }

                    R.id.offord -> {
                        mOtcPayManagerActivity?.downAdvs(mCurOtcTransOrder!!.id!!)
                    }

                    R.id.reeditad -> {
                        // Loads a fresh copy of the ad by its id, sent as a string, and passes it
                        // to the editor as JSON rather than reusing the list row.
                        val api = requestApi.getOneGoods(mCurOtcTransOrder!!.id!!.toString())
                        // Ties the request to this fragment's lifecycle, so a result that arrives
                        // after the fragment is gone is not delivered.
                        api.compose(RxUtils.bindToLifecycle<BaseResponse<AdvResVo>>(this@OtcAdSellFragment))
                            .map(ResponseDataFunction())
                            .subscribe(object : ErrorHandleSubscriber<AdvResVo>(mAppComponent.rxErrorHandler()) {
                                override fun onNext(list: AdvResVo) {
                                    OtcPubAdvActivity.start(requireActivity(), GsonUtils.instance.toJson2(list))
                                }

                                override fun onError(t: Throwable) {
                                    super.onError(t)
                                }
                            })
                    }
                }
            }
        }

        // The empty view is set before the data, so it shows while mOtcList is still empty.
        mOtcTransAdapter?.setEmptyView(getEmptyView())
        mOtcTransAdapter?.setNewData(mOtcList)
    }


    fun getCurOtcTransOrderItem(): AdvResVo? {
        return mCurOtcTransOrder
    }

    /**
     * Public, so code outside this fragment can force a reload from the first page.
     */
    fun refreshList() {
        mCurPageNum = 1
        requestOtcTransList()
    }

    /**
     * The page number and size are sent as strings, together with the fixed tradeType "2".
     */
    private fun requestOtcTransList() {
        requestApi.queryUserGoods(
            QryUserGoodsVo(
                pageNum = mCurPageNum.toString(),
                pageSize = mPageSize.toString(),
                tradeType = "2"
            )
        )
            .compose(RxUtils.bindToLifecycle(this))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<AdvResVo>>(mAppComponent.rxErrorHandler()) {
                // Example: on page 1 a response of 3 ads clears the list and adds all 3. On a
                // later page, a non-empty response is appended and an empty one calls loadMoreEnd.
                override fun onNext(list: ArrayList<AdvResVo>) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    val isEmpty = list.isEmpty()
                    // Puts the empty view back if the adapter has none, so an empty page 1 still
                    // shows the no-record tip.
                    if (mOtcTransAdapter?.emptyView == null) {
                        mOtcTransAdapter?.setEmptyView(getEmptyView())
                    }
                    if (!isEmpty || mCurPageNum == 1) {
                        if (mCurPageNum == 1) {
                            mOtcList.clear()
                        }
                        mOtcList.addAll(list)
                        // An empty adapter gets the list through setNewData and turns off
                        // load-more when the page does not fill the screen; otherwise a full
                        // redraw is enough.
                        if (mOtcTransAdapter?.data.isNullOrEmpty()) {
                            mOtcTransAdapter?.setNewData(mOtcList)
                            mOtcTransAdapter?.disableLoadMoreIfNotFullPage()
                        } else {
                            mOtcTransAdapter?.notifyDataSetChanged()
                        }
                        mOtcTransAdapter?.loadMoreComplete()
                    } else {
                        mOtcTransAdapter?.loadMoreEnd()
                    }
                }

                // super passes the error to the app's rxErrorHandler; stopping the refresh
                // afterwards keeps a failed pull from leaving the spinner running.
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
