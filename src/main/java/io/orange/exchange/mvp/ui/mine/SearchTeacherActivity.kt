/*
 * Shows a sortable, searchable list of teachers fetched from FollowApi. Three fields hold the
 * query: mCurKeyword, mCurTransType and mCurSortType. Each request is built from them: the initial
 * load, pull-to-refresh, the four sort headers and the debounced search box.
 * setupActivityComponent must run before initData, because initData immediately issues a request
 * through requestApi and mAppComponent. Every successful response replaces the adapter's whole
 * data set, and rows open follow or detail screens with the tapped item serialized to JSON.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding3.widget.textChanges
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.TeacherFollowAdapter
import io.orange.exchange.mvp.entity.request.SeachTeacherVo
import io.orange.exchange.mvp.entity.request.TeacherSearchNew
import io.orange.exchange.mvp.entity.response.Teacher
import io.orange.exchange.mvp.entity.response.TeacherNew
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.mvp.ui.followorder.FollowActivity
import io.orange.exchange.mvp.ui.followorder.TeacherInfoActivity
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_search_teacher.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import java.util.concurrent.TimeUnit

/**
 * The class has no presenter and acts as its own IView; it calls the API directly and feeds
 * results to the adapter.
 */
class SearchTeacherActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * The sort codes are the transType values sent with each search, and DESC and ASC are the
     * direction values sent with them.
     */
    companion object Launcher {
        const val SORT_EARNING_RATE = "1"
        const val SORT_WIN_RATE = "2"
        const val SORT_ORDER_COUNT = "3"
        const val SORT_FOLLOW_COUNT = "4"
        const val DESC = "desc"
        const val ASC = "asc"

        /**
         * startActivity is only reached when activity is non-null, because of the safe call.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, SearchTeacherActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Both lateinit fields are assigned in setupActivityComponent; any request made before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var requestApi: FollowApi
    private lateinit var mAppComponent: AppComponent
    private lateinit var mFollowOrderAdapter: TeacherFollowAdapter

    /**
     * The screen starts with an empty keyword, sorted by earning rate, descending.
     */
    private var mCurKeyword = ""
    private var mCurTransType = SORT_EARNING_RATE
    private var mCurSortType = DESC

    private var mTeacherList = ArrayList<Teacher>()

    /**
     * These stay empty strings until initAccountIds reads them from preferences for the current
     * account.
     */
    private var followUserId: String = ""
    private var followAccountId: String = ""

    override fun setupActivityComponent(appComponent: AppComponent) {
        mAppComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_search_teacher
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

        val title = findViewById<View>(R.id.toolbar_title) as TextView
        title.text = getString(R.string.platform_all_teacher)
        initAccountIds()
        initListeners()
        // Only this first load passes true, which asks applyNw to show a loading indicator;
        // refreshes, sort taps and searches pass false.
        requestSearchTeacher(mCurKeyword, mCurTransType, mCurSortType,true)
    }

    private fun initListeners() {
        initRecyclerView()
        // Pull-to-refresh repeats the current query, and initLanguage stops the spinner once the
        // response or error arrives.
        refreshLayout.setOnRefreshListener { requestSearchTeacher(mCurKeyword, mCurTransType, mCurSortType,false) }
        if (UserSharedPreferences.getInstance().isNightVersion) {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.home_black3_night))
        } else {
            refreshLayout.setBackgroundColor(resources.getColor(R.color.f13_fff))
        }
        // Each header clears every arrow first, so only one arrow is lit at a time. Tapping the
        // active column flips its direction: DESC becomes ASC and lights the up arrow, and a
        // second tap goes back to DESC. Tapping a different column always starts at DESC with its
        // down arrow lit.
        tvEarningRate.setOnClickListener {
            resetArrowState()
            if (SORT_EARNING_RATE == mCurTransType) {
                if (ASC == mCurSortType) {
                    mCurSortType = DESC
                    ivEarningRateDown.setImageResource(R.mipmap.bottom_selected)
                } else {
                    mCurSortType = ASC
                    ivEarningRateUp.setImageResource(R.mipmap.top_selected)
                }
            } else {
                mCurSortType = DESC
                ivEarningRateDown.setImageResource(R.mipmap.bottom_selected)
            }
            mCurTransType = SORT_EARNING_RATE
            requestSearchTeacher(mCurKeyword, mCurTransType, mCurSortType,false)
        }
        tvWinRate.setOnClickListener {
            resetArrowState()
            if (SORT_WIN_RATE == mCurTransType) {
                if (ASC == mCurSortType) {
                    mCurSortType = DESC
                    ivWinRateDown.setImageResource(R.mipmap.bottom_selected)
                } else {
                    mCurSortType = ASC
                    ivWinRateUp.setImageResource(R.mipmap.top_selected)
                }
            } else {
                mCurSortType = DESC
                ivWinRateDown.setImageResource(R.mipmap.bottom_selected)
            }
            mCurTransType = SORT_WIN_RATE
            requestSearchTeacher(mCurKeyword, mCurTransType, mCurSortType,false)
        }
        tvOrderCount.setOnClickListener {
            resetArrowState()
            if (SORT_ORDER_COUNT == mCurTransType) {
                if (ASC == mCurSortType) {
                    mCurSortType = DESC
                    ivOrderCountDown.setImageResource(R.mipmap.bottom_selected)
                } else {
                    mCurSortType = ASC
                    ivOrderCountUp.setImageResource(R.mipmap.top_selected)
                }
            } else {
                mCurSortType = DESC
                ivOrderCountDown.setImageResource(R.mipmap.bottom_selected)
            }
            mCurTransType = SORT_ORDER_COUNT
            // SORT_ORDER_COUNT equals the value just stored in mCurTransType, so this matches the
            // other headers' calls.
            requestSearchTeacher(mCurKeyword, SORT_ORDER_COUNT, mCurSortType,false)
        }
        tvFollowCount.setOnClickListener {
            resetArrowState()
            if (SORT_FOLLOW_COUNT == mCurTransType) {
                if (ASC == mCurSortType) {
                    mCurSortType = DESC
                    ivFollowCountDown.setImageResource(R.mipmap.bottom_selected)
                } else {
                    mCurSortType = ASC
                    ivFollowCountUp.setImageResource(R.mipmap.top_selected)
                }
            } else {
                mCurSortType = DESC
                ivFollowCountDown.setImageResource(R.mipmap.bottom_selected)
            }
            mCurTransType = SORT_FOLLOW_COUNT
            requestSearchTeacher(mCurKeyword, SORT_FOLLOW_COUNT, mCurSortType,false)
        }

        val searchText = findViewById<EditText>(R.id.etSearch)
        // textChanges emits the current text on subscription. skip(1) drops the first value that
        // gets through the 500 ms debounce, normally that initial text, so the load already done
        // in initData is not repeated. Each later settled keyword replaces mCurKeyword and reruns
        // the search with the current sort.
        searchText.textChanges()
            .debounce(500, TimeUnit.MILLISECONDS)
            .skip(1)
            .subscribe {
                mCurKeyword = it.toString()
                requestSearchTeacher(mCurKeyword, mCurTransType, mCurSortType,false)
            }
    }

    /**
     * All eight arrows are set back to unselected, so a header click can then light just its own
     * arrow.
     */
    private fun resetArrowState() {
        ivEarningRateUp.setImageResource(R.mipmap.top_unselected)
        ivEarningRateDown.setImageResource(R.mipmap.bottom_unselected)
        ivWinRateUp.setImageResource(R.mipmap.top_unselected)
        ivWinRateDown.setImageResource(R.mipmap.bottom_unselected)
        ivOrderCountUp.setImageResource(R.mipmap.top_unselected)
        ivOrderCountDown.setImageResource(R.mipmap.bottom_unselected)
        ivFollowCountUp.setImageResource(R.mipmap.top_unselected)
        ivFollowCountDown.setImageResource(R.mipmap.bottom_unselected)
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mFollowOrderAdapter = TeacherFollowAdapter()
        // Data items are cast to TeacherNew, matching the list passed to setNewData. btnFollow
        // opens FollowActivity and ivTeacher opens TeacherInfoActivity, each with the item as
        // JSON; child ids other than these two are ignored.
        mFollowOrderAdapter.setOnItemChildClickListener { adapter, view, position ->
            val itemData = adapter.data[position] as TeacherNew
            when (view.id) {
                R.id.btnFollow -> FollowActivity.start(this@SearchTeacherActivity, GsonUtils.instance.toJson2(itemData))
                R.id.ivTeacher -> TeacherInfoActivity.start(this@SearchTeacherActivity, GsonUtils.instance.toJson2(itemData))
            }
        }
        // A tap on the row itself opens the teacher detail screen, the same as tapping ivTeacher.
        mFollowOrderAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            val itemData = adapter.data[position] as TeacherNew
            TeacherInfoActivity.start(this@SearchTeacherActivity, GsonUtils.instance.toJson2(itemData))
        }
        mRecyclerView?.adapter = mFollowOrderAdapter
    }

    /**
     * 初始化交易账户ID && 跟单账户ID
     */
    private fun initAccountIds() {
        // Both ids are looked up by the current account, so they follow whichever account
        // UserManager reports at screen creation.
        val account = UserManager.Holder2.getInstance().getCurrentAccount()
        followAccountId = UserSharedPreferences.getInstance().getFollowAccountId(account)
        followUserId = UserSharedPreferences.getInstance().getFollowUserId(account)
    }

    //没数据默认页
    private fun getEmptyView3(): View {
        // The view is inflated with no parent; the adapter attaches it when it sets it as its
        // empty view.
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        val emptyTips = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
        emptyTips.text = getString(R.string.no_record)
        return emptyView
    }

    /**
     * The request sends the keyword and transType arguments, the current sort field, and the fixed
     * strings "1" and "500". applyNw handles threading and the optional loading indicator.
     * ResponseDataFunction unwraps the response to the teacher list before onNext.
     */
    private fun requestSearchTeacher(mCurKeyword: String, mCurTransType: String, sortType: String,isShowLoading:Boolean) {
        val searchRequestBean = TeacherSearchNew(
            null,
            mCurKeyword,
            mCurTransType,
            mCurSortType, 1, 500
        )
        requestApi.searchTeachers(SeachTeacherVo(mCurKeyword,mCurTransType,mCurSortType,"1","500"))
            .compose(RxUtils.RxTransformers.applyNw(this,isShowLoading))
            .map(ResponseDataFunction<ArrayList<TeacherNew>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<TeacherNew>>(mAppComponent.rxErrorHandler()) {
                override fun onNext(teachers: ArrayList<TeacherNew>) {
                    initLanguage()
                    // The empty view is set only once, on the first successful response; after
                    // that, setNewData with an empty list shows it.
                    if (mFollowOrderAdapter.emptyView == null) {
                        mFollowOrderAdapter.setEmptyView(getEmptyView3())
                    }
                    mFollowOrderAdapter.setNewData(teachers)
                }

                // The shared error handler reports the failure. The spinner is still stopped, and
                // the list keeps whatever data it last showed.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    initLanguage()
                }
            })

    }

    /**
     * finishRefresh is called only while a pull-to-refresh is in progress, so requests started by
     * sorting or searching leave the layout untouched.
     */
    private fun initLanguage() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh()
        }
    }
}
