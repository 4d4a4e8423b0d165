/*
 * Shows a lead trader's open positions and recent history in two tabs that share one fragment
 * layout. setupFragmentComponent must run first, because it fills the lateinit appComponent and
 * requestApi that every request uses. initData then parses the teacher from the "orderData"
 * argument, builds the open-positions list and wires both tab handlers, and finally clicks the
 * open-positions tab. That tab pages through queryTeacherPositions using the shared pageNum and
 * curStorageList, while the history tab shows at most five records from
 * queryTeacherHistoryPositionsNew. Other classes drive reloads and paging through loadNextPage and
 * reloadCurrentTab.
 */
package io.orange.exchange.mvp.ui.followorder

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.FollowHistoryAdapter
import io.orange.exchange.mvp.adapter.FollowStatusAdapter
import io.orange.exchange.mvp.entity.response.TeacherFollowStorageNew
import io.orange.exchange.mvp.entity.response.TeacherNew
import io.orange.exchange.mvp.entity.response.UserFollowStorageNew
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.TextViewUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.fragment_trans_info.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

/**
 * 带单员的当前持仓与历史记录
 */
class TeacherTransactionFragment :ExchangeBaseFragment<IPresenter>() {
    /**
     * Kept so that each subscriber can pass appComponent.rxErrorHandler() to
     * ErrorHandleSubscriber.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: FollowApi
    /**
     * Holds the open positions across pages. It is cleared only when a page-1 response arrives and
     * is appended to for every later page.
     */
    private val curStorageList = ArrayList<UserFollowStorageNew>()

    /**
     * Fetches page pageNum + 1 without a loading indicator, but only while the open-positions tab
     * is selected. If that request fails, onError rolls pageNum back.
     */
    fun loadNextPage() {
        pageNum++
        if (selectedTab == 0) requestCurStorage(false)
    }

    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Both requestApi and appComponent are lateinit, so any request made before this call
        // throws UninitializedPropertyAccessException.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val inflate = inflater.inflate(R.layout.fragment_trans_info,container,false)
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // TeacherInfoActivity.
        val activity = activity as TeacherInfoActivity

        // Hands the inflated root view to the host activity under index 0.
        activity.setChildObjectForPosition(inflate, 0)

        return inflate
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Must come before setupTabListeners, whose performClick immediately sends a request built
        // from teacher.teacherId.
        readTeacherFromArguments()
        setupTabListeners()
    }

    private fun readTeacherFromArguments() {
        val orderData = arguments?.getString("orderData")
        // The !! throws if the "orderData" argument is missing. If teacher stays null, the
        // requests send the string "null" as the teacher id.
        teacher = GsonUtils.fromJsonToClass(orderData!!, TeacherNew::class.java) as TeacherNew
    }
    private var teacher: TeacherNew? = null
    /**
     * Meaning of each value: -1 means no tab is chosen yet, 0 means open positions, 1 means
     * history. Starting at -1 keeps the first performClick from being swallowed by the tab guards.
     */
    private var selectedTab = -1

    @SuppressLint("CheckResult")
    private fun setupTabListeners() {
        // statusAdapter is lateinit and the open-positions response touches it, so it must exist
        // before the first click.
        initStatusRecyclerView()
        
        tvCurStorage.setOnClickListener {
            // Re-clicking the active tab does nothing, so no duplicate request is made and the
            // list is not reset.
            if (selectedTab == 0) {
                return@setOnClickListener
            }

            selectedTab = 0
            mRecyclerViewForHistory.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
            tvRecordStorage.setBackgroundResource(0)
            llUnderlineCurStorage.visibility = View.VISIBLE
            followRecordStorageUnderline.visibility = View.GONE
            TextViewUtils.setTextColor(context, tvCurStorage, R.color.bgGray)
            TextViewUtils.setTextColor(context, tvRecordStorage, R.color.ff_909399_night)
            // Going back to page 1 makes onNext clear curStorageList instead of appending to stale
            // rows.
            pageNum = 1
            requestCurStorage(true)
        }

        tvRecordStorage.setOnClickListener {
            if (selectedTab == 1) {
                return@setOnClickListener
            }

            mRecyclerViewForHistory.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
            tvCurStorage.setBackgroundResource(0)
            llUnderlineCurStorage.visibility = View.GONE
            followRecordStorageUnderline.visibility = View.VISIBLE
            TextViewUtils.setTextColor(context, tvCurStorage, R.color.ff_909399_night)
            TextViewUtils.setTextColor(context, tvRecordStorage, R.color.bgGray)
            selectedTab = 1
            // History is fetched again every time this tab is entered, and each fetch builds a
            // fresh adapter.
            requestRecordStorage()
        }

        // Runs the open-positions handler once, because selectedTab is still -1, so page 1 loads
        // with the loading indicator shown.
        tvCurStorage.performClick()
    }

    override fun setData(data: Any?) {
    }


    private var pageNum = 1
    /**
     * Number of positions requested per page of queryTeacherPositions.
     */
    private var pageSize = 100
    private var historyAdapter: FollowHistoryAdapter? = null
    private fun requestHisStorage(isShowLoading: Boolean){
        requestApi.queryTeacherHistoryPositions(teacher?.teacherId.toString(),"USDT")
                .compose(io.orange.exchange.utils.RxUtils.bindToLifecycle(this, isShowLoading))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<UserFollowStorageNew>>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: ArrayList<UserFollowStorageNew>) {
                        if (statusAdapter.emptyView == null) {
                            statusAdapter.setEmptyView(createEmptyView())
                        }
                        if (t.isEmpty() && pageNum != 1) {
                            statusAdapter.loadMoreEnd()
                        } else {
                            if (pageNum == 1) {
                                curStorageList.clear()
                            }
                            curStorageList.addAll(t)

                            if (statusAdapter.data.isEmpty()) {
                                statusAdapter.setNewData(curStorageList)
                                statusAdapter.disableLoadMoreIfNotFullPage()
                            } else statusAdapter.notifyDataSetChanged()
                            statusAdapter.loadMoreComplete()
                        }
                    }
                })
    }

    private fun requestCurStorage(isShowLoading: Boolean) {
        requestApi.queryTeacherPositions(pageNum.toString(), pageSize.toString(), teacher?.teacherId.toString(),"USDT")
                .compose(io.orange.exchange.utils.RxUtils.bindToLifecycle(this, isShowLoading))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<UserFollowStorageNew>>(appComponent.rxErrorHandler()) {
                    // Undoes a failed page advance. For example, if page 3 fails, pageNum drops
                    // back to 2 and the adapter shows a load-more failure, so the next
                    // loadNextPage asks for page 3 again. A page-1 failure leaves pageNum
                    // unchanged.
                    override fun onError(t: Throwable) {
                        if (pageNum > 1) {
                            pageNum--
                            statusAdapter.loadMoreFail()
                        }
                        super.onError(t)
                    }

                    override fun onNext(t: ArrayList<UserFollowStorageNew>) {
                        // Puts the empty view back on the adapter if it has none.
                        if (statusAdapter.emptyView == null) {
                            statusAdapter.setEmptyView(createEmptyView())
                        }
                        // An empty result past page 1 means there is nothing more to load. An
                        // empty page 1 instead clears the list, so the empty view shows.
                        if (t.isEmpty() && pageNum != 1) {
                            statusAdapter.loadMoreEnd()
                        } else {
                            if (pageNum == 1) {
                                curStorageList.clear()
                            }
                            curStorageList.addAll(t)

                            // The first batch hands the list to the adapter and may switch off
                            // load-more when the items don't fill the list. Later pages only need
                            // notifyDataSetChanged.
                            if (statusAdapter.data.isEmpty()) {
                                statusAdapter.setNewData(curStorageList)
                                statusAdapter.disableLoadMoreIfNotFullPage()
                            } else statusAdapter.notifyDataSetChanged()
                            statusAdapter.loadMoreComplete()
                        }
                    }
                })
    }

    private fun requestRecordStorage() {
        requestApi.queryTeacherHistoryPositionsNew(teacher?.teacherId.toString(),"USDT")
                .compose(io.orange.exchange.utils.RxUtils.bindToLifecycle(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<TeacherFollowStorageNew>>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: ArrayList<TeacherFollowStorageNew>) {
                        // Caps the shown history at five entries. For example, 8 records keep
                        // indices 0 to 4, while 3 records are all kept.
                        val subList = if (t.size > 5) {
                            t.toMutableList().subList(0,5)
                        }else{
                            t.toMutableList()
                        }
                        initHistoryRecyclerView(subList)
                    }
                })
    }

    /**
     * Creates a new layout manager, adapter, empty view and footer on each call, replacing
     * whatever the previous history load attached.
     */
    private fun initHistoryRecyclerView(t: MutableList<TeacherFollowStorageNew>) {
        val layoutManager = FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerViewForHistory.layoutManager = layoutManager
        historyAdapter = FollowHistoryAdapter()
        mRecyclerViewForHistory?.adapter = historyAdapter
        historyAdapter?.setEmptyView(createEmptyView())
        historyAdapter?.addFooterView(createFooterView())

        // Tapping the order-number cell copies that record's orderNo and shows a toast.
        historyAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val itemBean = historyAdapter?.getItem(position) as TeacherFollowStorageNew
            when (view.id) {
                R.id.rlordernum -> {
                    ClipboardUtils.copyText(itemBean.orderNo)
                    ToastUtils.showShort(getString(R.string.copy_success))
                }
            }
        }
        historyAdapter?.setNewData(t)
    }

    private lateinit var statusAdapter: FollowStatusAdapter
    
    /**
     * Also binds the adapter to mRecyclerView and attaches an empty view, so that onNext can use
     * the adapter's load-more calls.
     */
    private fun initStatusRecyclerView() {
        val layoutManager = FixedLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager
        statusAdapter = FollowStatusAdapter()
        mRecyclerView?.adapter = statusAdapter

        statusAdapter.setOnItemChildClickListener { adapter, view, position ->
            val itemBean = statusAdapter.getItem(position) as UserFollowStorageNew
            when (view.id) {
                R.id.rlordernum -> {
                    ClipboardUtils.copyText(itemBean.orderNo)
                    ToastUtils.showShort(getString(R.string.copy_success))
                }
            }
        }

        statusAdapter.bindToRecyclerView(mRecyclerView)
        statusAdapter.setEmptyView(createEmptyView())
    }

    /**
     * Resets to page 1 and re-requests whichever tab is active. Before any tab is chosen
     * (selectedTab -1), it sends nothing.
     */
    fun reloadCurrentTab() {
        pageNum = 1
        when (selectedTab) {
            0 -> requestCurStorage(true)
            1 -> requestRecordStorage()
        }
    }

    /**
     * Inflates a new view on each call, so every adapter gets its own instance. The background
     * colour follows the stored night-mode flag.
     */
    private fun createEmptyView(): View {
        val emptyView = View.inflate(context, R.layout.empty_viewperson, null)
        val night = UserSharedPreferences.getInstance().isNightVersion
        if (night) {
            emptyView.findViewById<RelativeLayout>(R.id.rlrootemptyview).setBackgroundColor(resources.getColor(R.color.optinabg_night))
        } else {
            emptyView.findViewById<RelativeLayout>(R.id.rlrootemptyview).setBackgroundColor(resources.getColor(R.color.optinabg))
        }
        emptyView.findViewById<TextView>(R.id.tv_empty_tips).text = getString(R.string.no_record)
        return emptyView

    }

    private fun createFooterView(): View {
        // Uses requireContext, which throws if the fragment is no longer attached.
        return View.inflate(requireContext(), R.layout.follow_history_footer_view, null)
    }

}
