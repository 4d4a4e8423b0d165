/*
 * Shows a paged list of bill records for one of several account kinds, chosen by an integer in the
 * launching intent, with a popup that narrows the list to a single record type. That integer picks
 * the title, the API call inside requestBillList, the popup layout and the method that wires its
 * buttons. The chosen type lives in curBillType as a string, where empty means every type.
 * Pull-to-refresh, the adapter's load-more callback and every filter button all go through
 * requestBillList; its response replaces transRecordList for page 1 or appends to it for later
 * pages, records the answered page in curPageIndex, and hands the list back to the adapter.
 * setupActivityComponent has to run before initData, because every request uses the API service
 * and error handler it stores.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.chad.library.adapter.base.BaseQuickAdapter
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.CustomLoadMoreView
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.FollowBillAdapter
import io.orange.exchange.mvp.entity.response.FollowBill
import io.orange.exchange.mvp.entity.response.OtcBillVo
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_follow_bill.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

/**
 * Implements RequestLoadMoreListener itself, so the adapter calls onLoadMoreRequested on this
 * activity when the list is scrolled to its end while load-more is enabled.
 */
class FollowBillActivity : BoxExActivity<IPresenter>(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The kind of bill list, read once from the intent in initData. Kinds 0, 1, 2, 3 and 5 each
     * get a title, an API call and a popup wiring method. The intent default of -1, or any other
     * value, gets no title, no wiring in showBillPopup, and the else branch of requestBillList.
     */
    private var billType: Int? = -1
    /**
     * The type filter sent as the request's type argument; empty means no filter. Every filter
     * handler compares against it first, so a tap on the filter that is already active sends
     * nothing. onLoadMoreRequested also reads it, so later pages keep the same type.
     */
    private var curBillType: String = ""
    /**
     * Page counter for load-more only, starting at 1; pull-to-refresh resets it to 1, and every
     * response records the page it answered, so a page-1 response sets it back to 1.
     */
    private var curPageIndex: Int = 1
    /**
     * Rows asked for per request; it is sent as a string, "20", next to the page number.
     */
    private var curPageSize: Int = 20
    /**
     * The rows on screen. Page 1 replaces its content and later pages append to it; after each
     * change it is passed to the adapter through setNewData.
     */
    private var transRecordList: ArrayList<FollowBill> = ArrayList()
    /**
     * Built in initRecyclerView before the first request goes out; the response handlers reach it
     * through safe calls, so they would do nothing if it were still null.
     */
    private var followBillAdapter: FollowBillAdapter? = null
    /**
     * Built on the first filter tap and kept for the life of the screen, so the click wiring in
     * the init*PopupView methods runs only once.
     */
    private var billTypePopup: QuickPopup? = null

    /**
     * Kept because each request's subscriber takes its rxErrorHandler; it is lateinit, so it must
     * be set before requestBillList runs.
     */
    private lateinit var appComponent: AppComponent
    /**
     * Read in initData from shared preferences, keyed by the account of the logged-in user.
     */
    private var accountId: String? = null
    /**
     * Retrofit service taken from the repository manager in setupActivityComponent; every branch
     * of requestBillList calls one of its methods.
     */
    private lateinit var followOrderApi: FollowApi

    companion object {
        /**
         * The same key is written by start and read back in initData, so both sides must keep
         * using it.
         */
        private const val billTypeExtraKey = "BILL_TYPE"

        /**
         * Opens the screen for the given kind by putting billType into the intent extra that
         * initData reads back, with -1 as the default.
         */
        fun start(activity: FragmentActivity?, billType: Int) {
            val intent = Intent(activity, FollowBillActivity::class.java)
            intent.putExtra(billTypeExtraKey, billType)
            activity?.startActivity(intent)
        }

    }

    /**
     * Asks for the page after the field page counter; the counter advances only when that page
     * arrives, so a failed load is asked for again on the next try.
     */
    override fun onLoadMoreRequested() {
        requestBillList(curPageIndex + 1, curBillType, false)
    }

    /**
     * Stores the component and creates the API service; both are lateinit and are read on the
     * first request in initData, so this has to come first.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        followOrderApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    /**
     * Returns the layout the base class inflates. The synthetic view fields used below, such as
     * refreshLayout, mRecyclerView and tvRight1, come from this layout.
     */
    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_follow_bill

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        // A missing extra gives -1, which matches none of the title branches below.
        billType = intent.getIntExtra(billTypeExtraKey, -1)
        // In night mode, both the refresh layout and the list get the darker background colour.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.black1_night))
            mRecyclerView.setBackgroundColor(resources.getColor(R.color.black1_night))
        } else {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.black1))
            mRecyclerView.setBackgroundColor(resources.getColor(R.color.black1))
        }
        // Kinds 0 and 5 share the trans_bill title. Any other value leaves toolbar_title1 as the
        // layout set it.
        when (billType) {
            0 -> toolbar_title1.text = getString(R.string.trans_bill)
            1 -> toolbar_title1.text = getString(R.string.contract_bill)
            2 -> toolbar_title1.text = getString(R.string.follow_bill)
            3 -> toolbar_title1.text = getString(R.string.legal_tender_bill)
            5 -> toolbar_title1.text = getString(R.string.trans_bill)
        }
        accountId =
            UserSharedPreferences.getInstance()
                .getFollowAccountId(UserManager.instance.account)
        // The adapter has to exist before the first request. Otherwise the safe calls in onNext
        // would skip it and the first page would never appear.
        initList()
        // First load: page 1 with the empty filter, with true passed as isShowLoading.
        requestBillList(1, curBillType, true)
        //下拉刷新
        refreshLayout.setOnRefreshListener {
            // Empties the list and the adapter at once, so old rows are gone while page 1 loads.
            // It passes false as isShowLoading, and finishRefresh in both response paths ends the
            // pull indicator.
            curPageIndex = 1
            transRecordList.clear()
            followBillAdapter?.setNewData(transRecordList)
            requestBillList(curPageIndex, curBillType, false)
        }
        // Turns the right toolbar text into the filter button; each tap opens the popup or reuses
        // it.
        tvRight1.text = getString(R.string.fliter)
        tvRight1.visibility = View.VISIBLE
        tvRight1.setOnClickListener { _ ->
            showBillPopup()
        }
    }

    private fun initList() {
        initRecyclerView()
    }

    /**
     * Builds the call for the screen's kind, passes isShowLoading to RxUtils.bindLoading, and maps
     * the response into the row list. The parameter curPageIndex hides the field of the same name,
     * so the field only changes in onNext. The parameter billType is the filter string, while the
     * kind field is reached as this.billType.
     */
    private fun requestBillList(curPageIndex: Int, billType: String, isShowLoading: Boolean) {
        val observable = when (this.billType) {
            0 -> {
                // For kind 0, an empty filter is sent as null rather than as an empty string; a
                // chosen type such as WITHDRAW is passed through unchanged.
                var typee = if (billType != "") {
                    billType
                } else {
                    null
                }
                followOrderApi.queryAccountLog(
                    typee,
                    curPageIndex.toString(), curPageSize.toString()
                )
            }
            // Kinds 1 and 2 pass the filter string as it is, including the empty string for no
            // filter.
            1 -> {
                followOrderApi.queryContractAccountLog(
                    billType,
                    curPageIndex.toString(), curPageSize.toString()
                )
            }
            2 -> {
                followOrderApi.queryFollowLogsByType(
                    billType,
                    curPageIndex.toString(), curPageSize.toString()
                )
            }
            3 -> {
                // Kind 3 sends its filter, page and page size packed into an OtcBillVo object
                // instead of as separate arguments.
                followOrderApi.getOtcAccountLogs(
                    OtcBillVo(
                        billType,
                        curPageIndex.toString(),
                        curPageSize.toString()
                    )
                )
            }
            5 -> {
                // Kind 5 treats an empty filter the same way as kind 0, sending null.
                var typee = if (billType != "") {
                    billType
                } else {
                    null
                }
                followOrderApi.querySimulatedAccountLog(
                    typee,
                    curPageIndex.toString(), curPageSize.toString()
                )
            }
            else -> {
                // Every other kind, including -1 from a missing extra, uses the same call as kind
                // 3.
                followOrderApi.getOtcAccountLogs(
                    OtcBillVo(
                        billType,
                        curPageIndex.toString(),
                        curPageSize.toString()
                    )
                )
            }
        }.compose(RxUtils.bindLoading(this, isShowLoading))
            .map(ResponseDataFunction())
        // The map step gives onNext an ArrayList<FollowBill>. Errors go first to the shared error
        // handler through super.onError, and then to the footer and refresh handling below.
        observable.subscribe(object :
            ErrorHandleSubscriber<ArrayList<FollowBill>>(appComponent.rxErrorHandler()) {
            override fun onError(t: Throwable) {
                // After the shared handler reports the failure, the footer switches to its failed
                // state so load-more can be tried again, and a running refresh is stopped.
                super.onError(t)
                followBillAdapter?.loadMoreFail()
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                }
            }

            override fun onNext(t: ArrayList<FollowBill>) {
                // The qualified name is needed because the parameter has the same name. Trace:
                // page 1 with 20 rows sets it to 1; load-more asks for 2, and 20 more rows make it
                // 2 with 40 rows shown; page 3 with no rows still sets it to 3 and ends load-more.
                this@FollowBillActivity.curPageIndex = curPageIndex
                // Page 1 comes from the first load, a refresh or a filter change, so it replaces
                // the rows. If page 1 is empty the list stays empty and the adapter shows the
                // no_record empty view.
                if (curPageIndex == 1) {
                    transRecordList.clear()
                    transRecordList.addAll(t)
                    followBillAdapter?.setNewData(transRecordList)
                    //如果数据没有显示满，就禁用上拉加载更多
                    followBillAdapter?.disableLoadMoreIfNotFullPage()
                } else {
                    // An empty later page means there is nothing more to load. loadMoreEnd puts
                    // the footer in its end state and stops further load-more calls.
                    if (t.isEmpty()) {
                        followBillAdapter?.loadMoreEnd()
                    } else {
                        // Appends the page, gives the whole list back to the adapter, and marks
                        // the load finished so the footer can ask for the next page.
                        transRecordList.addAll(t)
                        followBillAdapter?.setNewData(transRecordList)
                        followBillAdapter?.disableLoadMoreIfNotFullPage()
                        followBillAdapter?.loadMoreComplete()
                    }
                }
                // This runs for every response, so a pull-to-refresh ends only once its page 1 has
                // been applied.
                if (refreshLayout.isRefreshing) {
                    refreshLayout.finishRefresh()
                }
            }

        })
    }

    /**
     * Builds the view the adapter shows when it has no rows, setting the no_record string on its
     * tv_empty_tips label.
     */
    private fun initLanguage(): View {
        val noMessageView = View.inflate(this, R.layout.empty_view, null)
        val tv_empty_tips = noMessageView.findViewById<TextView>(R.id.tv_empty_tips)
        tv_empty_tips.text = getString(R.string.no_record)
        return noMessageView
    }

    private fun initRecyclerView() {
        // A vertical list, not reversed, laid out by FixedLinearLayoutManager.
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter receives the kind. It is already known here because initData reads billType
        // from the intent before it calls initList.
        followBillAdapter = FollowBillAdapter(billType)
        // An empty child-click listener, so taps on children inside a row do nothing.
        followBillAdapter?.setOnItemChildClickListener { _, _, _ -> }
        // The empty view is set only if the adapter has none yet.
        if (followBillAdapter?.emptyView == null) {
            followBillAdapter?.emptyView = initLanguage()
        }
        // Registers this activity as the load-more listener for mRecyclerView. CustomLoadMoreView
        // then supplies the footer that loadMoreComplete, loadMoreFail and loadMoreEnd switch
        // between.
        followBillAdapter?.setOnLoadMoreListener(this, mRecyclerView)
        followBillAdapter?.setLoadMoreView(CustomLoadMoreView())
        mRecyclerView.adapter = followBillAdapter

    }

    @SuppressLint("CheckResult")
    private fun showBillPopup() {
        if (billTypePopup != null) {
            if (!billTypePopup!!.isShowing) {
                billTypePopup?.showPopupWindow(tvTimeMore)
            }
            return
        }
        // Kinds 1 and 5 share the contract layout, and below they also share the same wiring
        // method.
        var layoutId = when (this.billType) {
            0 -> R.layout.popup_bill_type_trans
            1 -> R.layout.popup_bill_type_contract
            2 -> R.layout.popup_bill_type_follow_order
            3 -> R.layout.popup_bill_type_otc
            5 -> R.layout.popup_bill_type_contract
            else -> -1
        }
        // The x scale stays at 1 while y goes from 0 to 1 on show and from 1 to 0 on dismiss, over
        // 200 ms each. With no pivot given, the panel unfolds from and folds back to its top edge.
        val scaleIn = ScaleAnimation(1f, 1f, 0f, 1f)
        val scaleOut = ScaleAnimation(1f, 1f, 1f, 0f)
        scaleIn.duration = 200
        scaleOut.duration = 200

        // show builds and displays the popup in one step, so billTypePopup is assigned only once
        // it is on screen. The gravity places it relative to the anchor, cvToolbar1.
        billTypePopup = QuickPopupBuilder.with(this)
            .contentView(layoutId).config(
                QuickPopupConfig().gravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                    .withShowAnimation(scaleIn)
                    .withDismissAnimation(scaleOut)
            )
            .show(cvToolbar1)
        // The wiring has to come after creation, because each init method looks up its buttons in
        // billTypePopup's content view. A missing id gives null, and the safe calls then leave
        // that button unwired.
        when (this.billType) {
            0 -> initTransPopupView()
            1 -> initContractPopupView()
            2 -> initFollowPopupView()
            3 -> initOtcPopupView()
            5 -> initContractPopupView()
        }
    }

    /**
     * 跟单的类型
     */
    @SuppressLint("CheckResult")
    private fun initFollowPopupView() {
        // findViewById returns null when the popup layout has no such id. Every use below is a
        // safe call, so such a button simply gets no handler.
        val rbAllType = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAllType)
        val rbFee = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbFee)
        val rbAssetOut = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetOut)
        val rbAssetInput = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetInput)
        val rbUnwindProfit = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbUnwindProfit)
        val rbOrderRebate = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOrderRebate)
        val rbOutputToTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOutputToTrans)
        val rbInputFromTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbInputFromTrans)
        val rbOtcBuy = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOtcBuy)
        val rbOtcSell = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOtcSell)
        val rbRebateOut = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbRebateOut)
        val rbFrozenDeposit = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbFrozenDeposit)
        val rbReturnDeposit = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbReturnDeposit)
        // A RadioGroup only unchecks buttons inside itself. The handlers below call clearCheck on
        // groups by hand and skip some of them each time, so a check in a skipped group stays.
        val rgFirst = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFirst)
        val rgSecond = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgSecond)
        val rgThird = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgThird)
        val rgFourth = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFourth)
        val rbInvent = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbInvent)
        val rbRebateGrant = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbRebateGrant)
        val rbRebateOutfo = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbRebateOutfo)
        val rbInventfo = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbInventfo)

        // Goes back to no filter. rgFirst is not cleared here, while the other three groups are.
        rbAllType?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "") return@subscribe
            curBillType = ""
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbFee?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //手续费
            if (curBillType == "CFD_EX_FEE") return@subscribe
            // The filter is stored before the request, so load-more pages, which read curBillType,
            // keep this type.
            curBillType = "CFD_EX_FEE"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            requestBillList(1, curBillType, true)
        }
        rbAssetOut?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_TRANSFER_CFD_FIXED_TO_COIN") return@subscribe
            curBillType = "CFD_TRANSFER_CFD_FIXED_TO_COIN"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbAssetInput?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // This handler and the next two clear rgFirst, rgThird and rgFourth, leaving rgSecond
            // as it is; the handlers above leave rgFirst.
            if (curBillType == "CFD_TRANSFER_COIN_TO_CFD_FIXED") return@subscribe
            curBillType = "CFD_TRANSFER_COIN_TO_CFD_FIXED"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbUnwindProfit?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //平仓盈亏
            if (curBillType == "CFD_UNWIND_REPAY") return@subscribe
            curBillType = "CFD_UNWIND_REPAY"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbOrderRebate?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_TEACHER_REBATE") return@subscribe
            curBillType = "CFD_TEACHER_REBATE"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbRebateOut?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //返佣转出
            if (curBillType == "CFD_RATE_IN") return@subscribe
            curBillType = "CFD_RATE_IN"
            rgSecond?.clearCheck()
            rgFirst?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbInvent?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //爆仓亏损
            if (curBillType == "EXPLODE_LOSE") return@subscribe
            curBillType = "EXPLODE_LOSE"
            rgSecond?.clearCheck()
            rgFirst?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbRebateGrant?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //返佣发放
            if (curBillType == "CFD_FIXED_FUND_FEE") return@subscribe
            curBillType = "CFD_FIXED_FUND_FEE"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
            requestBillList(1, curBillType, true)
        }
        rbRebateOutfo?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // rbRebateOutfo and rbInventfo store the same filter, CFD_OTHER. After either one is
            // tapped, a tap on the other counts as the active filter and is dropped.
            if (curBillType == "CFD_OTHER") return@subscribe
            curBillType = "CFD_OTHER"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
            requestBillList(1, curBillType, true)
        }
        rbInventfo?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_OTHER") return@subscribe
            curBillType = "CFD_OTHER"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
            requestBillList(1, curBillType, true)
        }
    }

    /**
     * 跟单的资金明细类型
     */
    @SuppressLint("CheckResult")
    private fun initFollowPopupView1() {
        val rbAllType = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAllType)
        val rbOutputToTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOutputToTrans)
        val rbInputFromTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbInputFromTrans)
        val rbOtcBuy = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOtcBuy)
        val rbOtcSell = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOtcSell)
        val rgFirst = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFirst)
        val rgSecond = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgSecond)

        rbAllType?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // Returns to no filter, clearing only rgSecond.
            if (curBillType == "") return@subscribe
            curBillType = ""
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            requestBillList(1, curBillType, true)

        }
        rbOutputToTrans?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_EX_FEE") return@subscribe
            curBillType = "CFD_EX_FEE"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbInputFromTrans?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_TRANSFER_CFD_FIXED_TO_COIN") return@subscribe
            curBillType = "CFD_TRANSFER_CFD_FIXED_TO_COIN"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbOtcBuy?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // From here the handlers clear rgFirst instead of rgSecond.
            if (curBillType == "CFD_TRANSFER_COIN_TO_CFD_FIXED") return@subscribe
            curBillType = "CFD_TRANSFER_COIN_TO_CFD_FIXED"
            rgFirst?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbOtcSell?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_UNWIND_REPAY_PROFITANDLOSS") return@subscribe
            curBillType = "CFD_UNWIND_REPAY_PROFITANDLOSS"
            rgFirst?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
    }


    /**
     * 资金划转的类型
     */
    @SuppressLint("CheckResult")
    private fun initTransPopupView() {
        val rbAllType = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAllType)
        val rbAssetOut = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetOut)
        val rbAssetInput = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetInput)
        val rbAssetInputFollowOrder =
            billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetInputFollowOrder)
        val rbAssetOutFollowOrder =
            billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetOutFollowOrder)
        val rbWithdraw = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbWithdraw)
        val rbCharge = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbCharge)
        val rbWithdrawRebate = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbWithdrawRebate)
        val rbTransFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbTransFrozen)
        val rbTransUnFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbTransUnFrozen)
        val rbSystemCharge = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbSystemCharge)
        val rbSystemCut = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbSystemCut)

        val rbSystemFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbSystemFrozen)
        val syssend = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.syssend)
        val rbUnFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbUnFrozen)
        val rbC2CBuy = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbC2CBuy)
        val rbSellUnFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbSellUnFrozen)
        val rbSellFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbSellFrozen)
        val rbOther = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOther)
        val rbOutputToTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOutputToTrans)
        val rbInputFromTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbInputFromTrans)
        val rgFirst = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFirst)
        val rgSecond = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgSecond)
        val rgThird = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgThird)
        val rgFourth = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFourth)
        val rgFive = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFive)
        val rgSix = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgSix)
        val rgSeven = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgSeven)

        // Returns to no filter. It clears rgSecond through rgSeven and leaves rgFirst.
        rbAllType?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "") return@subscribe
            curBillType = ""
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbAssetOutFollowOrder?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // This handler and the next one leave rgFirst uncleared, like the all-types button.
            if (curBillType == "CFD_TRANSFER_COIN_TO_CFD_FIXED") return@subscribe
            curBillType = "CFD_TRANSFER_COIN_TO_CFD_FIXED"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbAssetOut?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //            资金划转至其他
            if (curBillType == "CFD_TRANSFER_COIN_TO_CFD") return@subscribe
            curBillType = "CFD_TRANSFER_COIN_TO_CFD"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbAssetInputFollowOrder?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // This handler and the next two leave rgSecond.
            if (curBillType == "CFD_TRANSFER_CFD_FIXED_TO_COIN") return@subscribe
            curBillType = "CFD_TRANSFER_CFD_FIXED_TO_COIN"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbAssetInput?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //其他资金划转
            if (curBillType == "CFD_TRANSFER_CFD_TO_COIN") return@subscribe
            curBillType = "CFD_TRANSFER_CFD_TO_COIN"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbWithdraw?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //提现
            if (curBillType == "WITHDRAW") return@subscribe
            curBillType = "WITHDRAW"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbCharge?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //充值
            if (curBillType == "RECHARGE") return@subscribe
            curBillType = "RECHARGE"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbWithdrawRebate?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //提现撤销
            if (curBillType == "WITHDRAW_FAILED") return@subscribe
            curBillType = "WITHDRAW_FAILED"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbTransFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //冻结资金
            if (curBillType == "PENDING_FROZEN") return@subscribe
            curBillType = "PENDING_FROZEN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbTransUnFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //解冻资金
            if (curBillType == "PENDING_FROZEN_OUT") return@subscribe
            curBillType = "PENDING_FROZEN_OUT"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        //资金管理
        rbSystemCharge?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //系统冲扣
            if (curBillType == "MODIFY_ADD") return@subscribe
            curBillType = "MODIFY_ADD"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbSystemCut?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //系统冲扣
            if (curBillType == "MODIFY_CUT") return@subscribe
            curBillType = "MODIFY_CUT"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbSystemFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //系统加冻结
            if (curBillType == "MODIFY_ADD_FROZEN") return@subscribe
            curBillType = "MODIFY_ADD_FROZEN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbUnFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //系统减冻结
            if (curBillType == "MODIFY_CUT_FROZEN") return@subscribe
            curBillType = "MODIFY_CUT_FROZEN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }

        rbC2CBuy?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //购买
            if (curBillType == "OTC_BUY") return@subscribe
            curBillType = "OTC_BUY"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbSellUnFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //资金解冻
            if (curBillType == "C2C_CANCEL_FROZEN") return@subscribe
            curBillType = "C2C_CANCEL_FROZEN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbSellFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //资金冻结
            if (curBillType == "C2C_SELL_FROZEN") return@subscribe
            curBillType = "C2C_SELL_FROZEN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbOther?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //系统其他
            if (curBillType == "MODIFY1_SYSTEM_OTHER") return@subscribe
            curBillType = "MODIFY1_SYSTEM_OTHER"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbOutputToTrans?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //划转到交易账户
            if (curBillType == "TRANSFER_OTC_TO_COIN") return@subscribe
            curBillType = "TRANSFER_OTC_TO_COIN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        syssend?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // Leaves rgFive, and clears the other six groups.
            if (curBillType == "MODIFY1_SYSTEM_OTHER") return@subscribe
            curBillType = "MODIFY1_SYSTEM_OTHER"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }
        rbInputFromTrans?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //交易账户转入
            if (curBillType == "TRANSFER_COIN_TO_OTC") return@subscribe
            curBillType = "TRANSFER_COIN_TO_OTC"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            rgFive?.clearCheck()
            rgSix?.clearCheck()
            rgSeven?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)

        }

    }

    /**
     * 合约的类型
     */
    @SuppressLint("CheckResult")
    private fun initContractPopupView() {
        val rbAllType = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAllType)
        val rbFee = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbFee)
        val rbHangFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbHangFrozen)
        val rbHangFrozenFee = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbHangFrozenFee)

        val rbRevocationHangFrozen = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbRevocationHangFrozen)
        val rbRevocationHangUnFrozenFee = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbRevocationHangUnFrozenFee)

        val rbOpenFrozenDeposit = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOpenFrozenDeposit)
        val rbUnwindReturnDeposit = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbUnwindReturnDeposit)
        val rbUnwindEarning = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbUnwindEarning)

        val rbInvent = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbInvent)
        val rbAssetInput = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetInput)
        val fee_return_p = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.fee_return_p)//爆仓亏损
        val rbAssetOut = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAssetOut)
        val rbRebateGrant = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbRebateGrant)
        val rbRebateGrant1 = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbRebateGrant1)
        val return_back = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.return_back)

        val rgFirst = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFirst)
        val rgSecond = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgSecond)
        val rgThird = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgThird)
        val rgFourth = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFourth)

        // Returns to no filter. It clears rgSecond, rgThird and rgFourth and leaves rgFirst.
        rbAllType?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "") return@subscribe
            curBillType = ""
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            requestBillList(1, curBillType, true)
        }
        rbFee?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //手续费
            if (curBillType == "CFD_EX_FEE") return@subscribe
            curBillType = "CFD_EX_FEE"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        // Leaves rgFirst, like the two handlers above.
        rbHangFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "PENDING_FROZEN") return@subscribe
            curBillType = "PENDING_FROZEN"
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbHangFrozenFee?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //手续费
            if (curBillType == "LIMIT_EX_FEE") return@subscribe
            curBillType = "LIMIT_EX_FEE"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbRevocationHangFrozen?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "PENDING_FROZEN_OUT") return@subscribe
            curBillType = "PENDING_FROZEN_OUT"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbRevocationHangUnFrozenFee?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //手续费
            if (curBillType == "LIMIT_EX_FEE_OUT") return@subscribe
            curBillType = "LIMIT_EX_FEE_OUT"
            rgFirst?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbOpenFrozenDeposit?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // Leaves rgFirst; it clears rgThird first, but the order of the clears does not
            // matter.
            if (curBillType == "CFD_PENDING_FROZEN") return@subscribe
            curBillType = "CFD_PENDING_FROZEN"
            rgThird?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbUnwindReturnDeposit?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // Leaves rgThird. rbUnwindEarning below leaves rgFirst.
            if (curBillType == "CFD_UNWIND_REPAY") return@subscribe
            curBillType = "CFD_UNWIND_REPAY"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbUnwindEarning?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_UNWIND_REPAY_PROFITANDLOSS") return@subscribe
            curBillType = "CFD_UNWIND_REPAY_PROFITANDLOSS"
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

        rbInvent?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //返佣转出rbInvent
            if (curBillType == "CFD_RATE_IN") return@subscribe
            curBillType = "CFD_RATE_IN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }


        rbAssetOut?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //资金划转rbAssetOut
            if (curBillType == "CFD_TRANSFER_CFD_TO_COIN") return@subscribe
            curBillType = "CFD_TRANSFER_CFD_TO_COIN"
            billTypePopup?.dismiss()
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            requestBillList(1, curBillType, true)
        }
        fee_return_p?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "EXPLODE_LOSE") return@subscribe
            curBillType = "EXPLODE_LOSE"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbAssetInput?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {//资金划转rbAssetInput
            if (curBillType == "CFD_TRANSFER_COIN_TO_CFD") return@subscribe
            curBillType = "CFD_TRANSFER_COIN_TO_CFD"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbAssetOut?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //资金划转至其他
            if (curBillType == "CFD_TRANSFER_CFD_TO_COIN") return@subscribe
            curBillType = "CFD_TRANSFER_CFD_TO_COIN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgFourth?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        // The last three handlers clear rgFirst, rgSecond and rgThird and leave rgFourth.
        rbRebateGrant?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_FUND_FEE") return@subscribe
            curBillType = "CFD_FUND_FEE"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        rbRebateGrant1?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "CFD_RATE_IN") return@subscribe
            curBillType = "CFD_RATE_IN"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }
        return_back?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            //CFD_RATE_OUT
            if (curBillType == "CFD_RATE_OUT") return@subscribe
            curBillType = "CFD_RATE_OUT"
            rgFirst?.clearCheck()
            rgSecond?.clearCheck()
            rgThird?.clearCheck()
            billTypePopup?.dismiss()
            requestBillList(1, curBillType, true)
        }

    }

    /**
     * 法币的类型
     */
    @SuppressLint("CheckResult")
    private fun initOtcPopupView() {
        val rbAllType = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbAllType)
        val rbOutputToTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOutputToTrans)
        val rbInputFromTrans = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbInputFromTrans)
        val rbOtcBuy = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOtcBuy)
        val rbOtcSell = billTypePopup?.contentView?.findViewById<RadioButton>(R.id.rbOtcSell)
        val rgFirst = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgFirst)
        val rgSecond = billTypePopup?.contentView?.findViewById<RadioGroup>(R.id.rgSecond)

        rbAllType?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // Returns to no filter, clearing only rgSecond. Kind 3 sends this empty string inside
            // OtcBillVo.
            if (curBillType == "") return@subscribe
            curBillType = ""
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            requestBillList(1, curBillType, true)
        }
        rbOutputToTrans?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "TRANSFER_OTC_TO_COIN") return@subscribe
            curBillType = "TRANSFER_OTC_TO_COIN"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            requestBillList(1, curBillType, true)
        }
        rbInputFromTrans?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            if (curBillType == "TRANSFER_COIN_TO_OTC") return@subscribe
            curBillType = "TRANSFER_COIN_TO_OTC"
            billTypePopup?.dismiss()
            rgSecond?.clearCheck()
            requestBillList(1, curBillType, true)
        }

        rbOtcBuy?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // From here the handlers clear rgFirst.
            if (curBillType == "OTC_BUY") return@subscribe
            curBillType = "OTC_BUY"
            billTypePopup?.dismiss()
            rgFirst?.clearCheck()
            requestBillList(1, curBillType, true)
        }
        rbOtcSell?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {
            // rbOtcSell sends OWN_OTC_SALE_SUCCESS. Like every filter, it becomes the type for
            // later load-more pages as well.
            if (curBillType == "OWN_OTC_SALE_SUCCESS") return@subscribe
            curBillType = "OWN_OTC_SALE_SUCCESS"
            billTypePopup?.dismiss()
            rgFirst?.clearCheck()
            requestBillList(1, curBillType, true)
        }
    }
}
