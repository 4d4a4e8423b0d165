/*
 * Shows a paged list of the user's transaction records in one of three sources, chosen through a
 * bottom popup anchored on the toolbar's right label. The text of that label (tvRight) doubles as
 * mode state: if it contains the lagel string, refresh and load-more fetch the getOtcTransRecords
 * list, otherwise accountType picks between getTransRecords (0) and getFollowTransRecords (1).
 * Every mode shares transRecords, pageNum and one TransRecordAdapter, so each switch or refresh
 * must clear the list and reset pageNum to 1 before requesting. Responses append to transRecords,
 * and page 1 rebinds the adapter.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.callback.DialogListener
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.TransRecordAdapter
import io.orange.exchange.mvp.entity.response.OtcTransRecord
import io.orange.exchange.mvp.entity.response.TransRecord
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_trans_record.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 交易记录页面
 */
class TransRecordActivity : BoxExActivity<IPresenter>(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Kept after setup because each request's ErrorHandleSubscriber takes its rxErrorHandler.
     */
    private lateinit var appComponent: AppComponent                                                            //Dagger依赖注入
    private lateinit var requestAPI: MineApi                                                                   //请求服务
    private var recordAdapter: TransRecordAdapter? = null                                                    //交易记录适配器
    /**
     * The same list instance is handed to the adapter and refilled in place, so clearing it here
     * also empties what the adapter holds.
     */
    private var transRecords: ArrayList<TransRecord> = ArrayList()                                         //交易记录
    private var dateList: ArrayList<String> = ArrayList()                                           //日期列表
    /**
     * Sent as a string; page 1 with pageSize 10 requests "1" and "10".
     */
    private var pageNum = 1                                                                                    //请求页码
    private var pageSize = 10                                                                                  //每页条数
    private var userInfo: UserInfo? = null
    /**
     * 0 selects getTransRecords and 1 selects getFollowTransRecords; it is not read while tvRight
     * holds the lagel text.
     */
    private var accountType = 0                                                                                 //查看类型

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestAPI = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_trans_record


    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        toolbar_title.text=getString(R.string.tans_record)
        UserManager.getInstance().loadUserInfo()
        userInfo = UserManager.getInstance().getUserInfo()
       // A null userInfo or a false isTeacher both give 0, so such users start on the full account
       // list and others on the follow list.
       accountType = if (userInfo?.isTeacher() == true) 1 else 0
        if (accountType == 0) {
            tvRight.text = getString(R.string.account_all)
        } else {
            tvRight.text = getString(R.string.follow_account)
        }
        initRecyclerView()
        // Runs after initRecyclerView so that recordAdapter exists when the first response
        // arrives.
        requestData(true)

        // throttleFirst drops extra taps within 500 ms, so a quick double tap opens only one
        // popup.
        tvRight.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                showStorageTypePopup()
            }

        // Pull-to-refresh restarts the current mode from page 1, judging that mode by tvRight's
        // text rather than by accountType.
        refreshLayout.setOnRefreshListener {
            pageNum = 1
            transRecords.clear()
            dateList.clear()
            // Rebinding the now-empty list clears the screen before the new page arrives.
            recordAdapter?.setNewData(transRecords)
            if (tvRight.text.contains(getString(R.string.lagel))){
                requestOtcRecord(false)
            }else{
                requestData(false)
            }
        }


    }

    @SuppressLint("CheckResult")
    private fun showStorageTypePopup() {
        // Each of the three callbacks sets tvRight and clears the shared list and page, so the
        // next response starts a fresh page 1.
        val storageTypePopup = StorageTypePopupTrans(this, object : DialogListener {
            override fun onConfirm() {
                 accountType = 0
                 tvRight.text = getString(R.string.account_all)
                 transRecords.clear()
                 dateList.clear()
                 pageNum = 1
                 requestData(true)
            }

            override fun onCancel() {
                 accountType = 1
                 tvRight.text = getString(R.string.follow_account)
                 transRecords.clear()
                 dateList.clear()
                 pageNum = 1
                 requestData(true)
            }

            // Dismissing the popup is the path that switches to the lagel list; accountType is
            // left as it was.
            override fun onDismiss() {
                tvRight.text = getString(R.string.lagel)
                transRecords.clear()
                dateList.clear()
                pageNum = 1
                requestOtcRecord(true)
                // The empty view is attached only once, the first time any path finds none set.
                if (recordAdapter?.emptyView==null){
                    recordAdapter?.setEmptyView(initLanguage())
                }
            }

        })
        // These two views are made visible for this screen, so the popup shows its legal option
        // here.
        storageTypePopup.findViewById<TextView>(R.id.tvLegal).visibility=View.VISIBLE
        storageTypePopup.findViewById<View>(R.id.viewLine).visibility=View.VISIBLE
        storageTypePopup.setPopupGravity(Gravity.BOTTOM)
        storageTypePopup.showPopupWindow(tvRight)
    }


    /**
     * 交易记录
     */
    private fun requestData(isShowLoading: Boolean) {
        // The if expression yields whichever Observable is picked, and the shared compose, map and
        // subscribe chain then applies to both.
        if (accountType == 0) {
            requestAPI.getTransRecords("${pageNum}", "$pageSize")
        } else {
            requestAPI.getFollowTransRecords("${pageNum}", "$pageSize")
        }.compose(RxUtils.applySchedulers(this, isShowLoading))
            .map(ResponseDataFunction<ArrayList<TransRecord>>())
            .subscribe(object :
                ErrorHandleSubscriber<ArrayList<TransRecord>>(appComponent.rxErrorHandler()) {

                override fun onNext(recordList: ArrayList<TransRecord>) {
                    // An empty page means nothing is left to fetch, so loadMoreEnd is called and
                    // the list is left as it was.
                    recordAdapter?.notifyDataSetChanged()
                    if (recordList.isEmpty()) {
                        recordAdapter?.loadMoreEnd()
                    } else {
                        // On page 1 earlier rows are dropped before adding, so a refresh never
                        // shows an old page ahead of the new one.
                        if (pageNum == 1) {
                            transRecords.clear()
                        }

                        transRecords.addAll(recordList)
                        if (pageNum == 1) {
                            recordAdapter?.setNewData(transRecords)
                        } else {
                            recordAdapter?.notifyDataSetChanged()
                        }
                        recordAdapter?.loadMoreComplete()
                        // Keeps load-more from firing at once when a short first page does not
                        // fill the screen.
                        recordAdapter?.disableLoadMoreIfNotFullPage()
                    }
                    if (recordAdapter?.emptyView == null) {
                        recordAdapter?.setEmptyView(initLanguage())
                    }
                    // Called on every response, so a refresh spinner stops whether or not rows
                    // arrived.
                    refreshLayout.finishRefresh()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    // The floor keeps pageNum at least 1, so a failed first page retries page 1.
                    if (pageNum > 1) pageNum -= 1
                    recordAdapter?.loadMoreFail()
                    refreshLayout.finishRefresh()
                }
            })

    }

    /**
     * Builds a fresh empty-state view showing the no_record text.
     */
    private fun initLanguage(): View {
        val view: View = View.inflate(
            this, R.layout.empty_view,
            null
        )
        (view.findViewById<TextView>(R.id.tv_empty_tips)).text=getString(R.string.no_record)
        return view
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(
            this, RecyclerView.VERTICAL, false
        )
        recordAdapter = TransRecordAdapter(transRecords)
        // One shared listener instance serves the adapter; it only casts the clicked item to
        // TransRecord.
        recordAdapter?.onItemChildClickListener = RecordChildClickListener.instance
        // Passing mRecyclerView lets the adapter call onLoadMoreRequested when scrolling reaches
        // the end.
        recordAdapter?.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = recordAdapter
    }

    private class RecordChildClickListener : BaseQuickAdapter.OnItemChildClickListener {

        companion object {
            val instance = RecordChildClickListener()
        }

        override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            val chargeRecord = adapter.getItem(position) as TransRecord
        }
    }

    override fun onLoadMoreRequested() {
        // Incremented before the request and rolled back in onError, so after a failed page
        // the next load-more asks for the same page again.
        pageNum += 1
        // Uses the same tvRight text check as refresh to choose which request fetches the next
        // page.
        if (tvRight.text.contains(getString(R.string.lagel))){
            requestOtcRecord(false)
        }else{
            requestData(false)
        }
    }


    /**
     * 法币交易记录
     */
    private fun requestOtcRecord(isShowLoading: Boolean) {
        // Same paging and error flow as requestData, but the results are converted into
        // TransRecord rows before they are added.
        requestAPI.getOtcTransRecords("${pageNum}", "$pageSize")
            .compose(RxUtils.applySchedulers(this, isShowLoading))
            .map(ResponseDataFunction<ArrayList<OtcTransRecord>>())
            .subscribe(object :
                ErrorHandleSubscriber<ArrayList<OtcTransRecord>>(appComponent.rxErrorHandler()) {

                override fun onNext(recordList: ArrayList<OtcTransRecord>) {
                    recordAdapter?.notifyDataSetChanged()
                    if (recordList.isEmpty()) {
                        recordAdapter?.loadMoreEnd()
                    } else {
                        if (pageNum == 1) {
                            transRecords.clear()
                        }

                        // Each OtcTransRecord becomes a TransRecord carrying its time, symbol,
                        // amount, type and status, so the shared list and adapter can hold it.
                        for (record in recordList) {
                            val isCheck = record.getTime()
                            // The record's time is passed to the constructor and also set as
                            // createTime.
                            val dateRecord = TransRecord(true, isCheck)
                            dateRecord.createTime = record.getTime()
                            dateRecord.symbol = record.getSymbol()
                            dateRecord.operateAmount = record.getAmount()
                            dateRecord.logType = record.getType()
                            dateRecord.status = record.getStatus()
                            transRecords.add(dateRecord)
                        }


                        if (pageNum == 1) {
                            recordAdapter?.setNewData(transRecords)
                        } else {
                            recordAdapter?.notifyDataSetChanged()
                        }
                        recordAdapter?.loadMoreComplete()
                        recordAdapter?.disableLoadMoreIfNotFullPage()
                    }
                    // Same one-time empty view rule as in requestData.
                    if (recordAdapter?.emptyView == null) {
                        recordAdapter?.setEmptyView(initLanguage())
                    }
                    refreshLayout.finishRefresh()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    if (pageNum > 1) pageNum -= 1
                    recordAdapter?.loadMoreFail()
                    refreshLayout.finishRefresh()
                }
            })

    }


    companion object {
        /**
         * 跳转至交易记录页面
         * @param activity
         */
        fun start(activity: FragmentActivity?) {
            // Opens the page without extras; the list mode is chosen in initData from the stored
            // user info.
            val intent = Intent(activity, TransRecordActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
