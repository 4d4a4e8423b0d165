/*
 * Shows a pull-to-refresh list of adverts fetched through OtcApi.queryUserGoods, and routes row
 * button clicks to actions on the tapped advert. setupFragmentComponent must run first, because it
 * sets the component and API that every request uses. initData then casts the host activity and
 * builds the list. Each response either replaces or extends the shared mOtcList that the adapter
 * displays. Clicks either fetch one advert and open OtcPubAdvActivity with it as JSON, or pass its
 * id to AdvertiseManageActivity to start/stop it or take it down.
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

import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment as BoxExFragment
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.AdManageAdapter as OtcAdvsAdapter
import io.orange.exchange.mvp.entity.request.QryUserGoodsVo
import io.orange.exchange.mvp.entity.response.AdvResVo
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.c2c.AdvertiseManageActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils

import kotlinx.android.synthetic.main.fragment_otc_buy.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * Lists the user's OTC buy adverts and handles editing, starting/stopping and taking them down.
 */
class OtcAdBuyFragment : BoxExFragment<IPresenter>() {
    /**
     * Set only in setupFragmentComponent; any request made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestApi: OtcApi

    override fun setupFragmentComponent(appComponent: AppComponent) {
        mAppComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override
    fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var view = inflater.inflate(R.layout.fragment_otc_buy, container, false)

        return view
    }

    private fun getIntentData() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The cast throws ClassCastException if this fragment is hosted by any other activity; the
        // reference is needed for the start/stop and take-down actions.
        mOtcPayManagerActivity = requireActivity() as AdvertiseManageActivity
        getIntentData()
        initWidget()
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        // 订单列表
        initRecyclerView()
        // Pulling to refresh always reloads from page 1, which replaces the list instead of
        // appending to it.
        refreshLayout.setOnRefreshListener {
            refreshList()
        }
        // The first load runs after initRecyclerView, so the response finds the adapter ready to
        // receive rows.
        requestOtcTransList()

    }

    fun refreshList() {
        mCurPageNum = 1
        requestOtcTransList()
    }

    override fun setData(data: Any?) {

    }

    /**
     * Each read inflates a fresh empty-state view showing the "no record" text, so every caller
     * gets its own instance.
     */
    private val emptyView: View
        get() {
            val emptyView = View.inflate(requireContext(), R.layout.empty_view, null)
            val tv = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
            tv.text = getString(R.string.no_record)
            return emptyView
        }

    private fun initRecyclerView() {

        mRecyclerViewotcbuy?.layoutManager = FixedLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mOtcTransAdapter = OtcAdvsAdapter()

        mRecyclerViewotcbuy?.adapter = mOtcTransAdapter
        mOtcTransAdapter?.bindToRecyclerView(mRecyclerViewotcbuy)
        mOtcTransAdapter?.setOnItemChildClickListener { adapter, view, position ->
            mCurOtcTransOrder = adapter.data[position] as AdvResVo
            if (mCurOtcTransOrder == null) return@setOnItemChildClickListener

            when (view.id) {
                R.id.reeditad -> {
                    // Fetches the complete record for the tapped advert by id and passes it to the
                    // editor screen serialized as JSON.
                    requestApi.getOneGoods(mCurOtcTransOrder!!.id.toString())
                            .compose(RxUtils.applySchedulers(this@OtcAdBuyFragment, false))
                            .map(ResponseDataFunction())
                            .subscribe(object : ErrorHandleSubscriber<AdvResVo>(mAppComponent.rxErrorHandler()) {
                                override fun onNext(list: AdvResVo) {
                                    OtcPubAdvActivity.start(requireActivity(), GsonUtils.toJson2(list))
                                }

                                override fun onError(t: Throwable) {
                                    super.onError(t)

                                }
                            })



                }
                R.id.startstopoder -> {
                    // Does nothing when the advert has no status; otherwise the id and current
                    // status go to the host activity.
                    mCurOtcTransOrder?.status?.let {
                        mOtcPayManagerActivity?.startAndStopOrder(mCurOtcTransOrder!!.id, mCurOtcTransOrder!!.status!!)
                    }
                }
                R.id.offord -> {
                    // Take-down needs only the advert id; the host activity performs the request.
                    mOtcPayManagerActivity?.downAdvs(mCurOtcTransOrder!!.id)
                }
            }

        }
        mOtcTransAdapter?.emptyView = emptyView
        mOtcTransAdapter?.setNewData(mOtcList)
    }

    fun requestOtcTransList() {
        // Page number and size are sent as strings; with mPageSize at 100, one page holds up to
        // 100 adverts.
        requestApi.queryUserGoods(QryUserGoodsVo(mCurPageNum.toString(), mPageSize.toString(),"1"))
                .compose(RxUtils.applySchedulers(this, false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<AdvResVo>>(mAppComponent.rxErrorHandler()) {
                    override fun onNext(list: ArrayList<AdvResVo>) {
                        refreshLayout.finishRefresh()
                        if (mOtcTransAdapter?.getEmptyView() == null) {
                            mOtcTransAdapter?.setEmptyView(emptyView)
                        }
                        // An empty page after the first means there is no more data, so load-more
                        // ends; an empty first page goes to the else branch and clears the list,
                        // which lets the empty view show.
                        if (list.isEmpty() && mCurPageNum != 1) {
                            mOtcTransAdapter?.loadMoreEnd()
                        } else {
                            if (mCurPageNum == 1) {
                                mOtcList.clear()
                            }
                            mOtcList.addAll(list)
                            // If rows are already shown, a data-changed notification redraws them;
                            // otherwise the list is set as new data and load-more is disabled when
                            // the first page does not fill the screen.
                            if (mOtcTransAdapter?.data!=null&&mOtcTransAdapter?.data!!.isNotEmpty()) {
                                mOtcTransAdapter?.notifyDataSetChanged()
                            } else {
                                mOtcTransAdapter?.setNewData(mOtcList)
                                mOtcTransAdapter?.disableLoadMoreIfNotFullPage()
                            }
                            mOtcTransAdapter?.loadMoreComplete()
                        }

                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        // Stops the refresh spinner on failure too, so a failed request does not
                        // leave it spinning.
                        refreshLayout.finishRefresh()
                    }

                })
    }

    private lateinit var mAppComponent: AppComponent
    private var mOtcTransAdapter: OtcAdvsAdapter? = null

    /**
     * Holds all rows loaded so far; it is cleared only when page 1 arrives.
     */
    private val mOtcList: ArrayList<AdvResVo> = ArrayList()

    /**
     * When this is 1, a response replaces mOtcList instead of appending to it; refreshList resets
     * it.
     */
    private var mCurPageNum: Int = 1
    private var mPageSize: Int = 100
    /**
     * Overwritten on each row button click and read by the action chosen for that click.
     */
    private var mCurOtcTransOrder: AdvResVo? = null

    private var mOtcPayManagerActivity: AdvertiseManageActivity? = null
}
