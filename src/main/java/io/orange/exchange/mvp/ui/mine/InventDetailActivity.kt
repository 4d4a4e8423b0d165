/*
 * Shows two paged record lists, rebate records and invite records, each in its own RecyclerView
 * under a root layout, and only one root is visible at a time. Two header rows switch which root
 * is visible and set curClickPosition. A title indicator is bound to a ViewPager of two
 * EmptyFragments, and it passes its tab index through SimplePagerListerner to the same header
 * clicks. Both lists load page 1 at start, and the shared load-more callback uses curClickPosition
 * to pick which list moves to its next page. Responses pass through the loading transformer and
 * ResponseDataFunction before onNext merges them into mRebateList or mInventList.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.callback.SimplePagerListerner
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.FragmentsPagerAdapter
import io.orange.exchange.mvp.adapter.InventRecordAdapter as InventAdapter
import io.orange.exchange.mvp.adapter.RebateRecordAdapter as RebateAdapter
import io.orange.exchange.mvp.adapter.TextSizeTitleAdapter
import io.orange.exchange.mvp.entity.request.RebateListVo
import io.orange.exchange.mvp.entity.response.InventRecordvo
import io.orange.exchange.mvp.entity.response.RebateRecord
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.ui.c2c.EmptyFragment
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import kotlinx.android.synthetic.main.activity_inventdetail_new.*
import kotlinx.android.synthetic.main.empty_view_top.view.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Serves as the load-more listener for both adapters and as the tab callback given to
 * TextSizeTitleAdapter.
 */
class InventDetailActivity : BoxExActivity<IPresenter>(), IView, BaseQuickAdapter.RequestLoadMoreListener, SimplePagerListerner {

    companion object {
        /**
         * When the activity is null, the safe call skips startActivity.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, InventDetailActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi   //请求api
    private lateinit var mRebateAdapter:RebateAdapter
    private lateinit var mInventAdapter:InventAdapter

    /**
     * Holds the tab titles in indicator order, with 0 for rebate and 1 for invite; initData fills
     * it before initMagicIndicator reads it.
     */
    private var mDataList: List<String>? = null
    /**
     * 1分润
     * 2邀请
     */
    private var curClickPosition:Int = 1
    /**
     * Page counters start at 1. Page 1 means a refresh that clears the list, and load-more
     * increments the counter before it sends the request.
     */
    private var curPageNumForRebate:Int = 1
    private var curPageSizeForInvent:Int = 20
    private var curPageNumForInvent:Int = 1
    /**
     * Sent as the page size of the invite request, while the rebate request takes no paging
     * arguments.
     */
    private var curPageSizeForRebate:Int = 20

    /**
     * Collect rows across pages; after the first setNewData the adapters display these lists.
     */
    private var mRebateList= arrayListOf<RebateRecord>()
    private var mInventList= arrayListOf<InventRecordvo>()
    /**
     * The requests in initData read requestApi and appComponent, so this has to run before
     * initData.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager()
                .obtainRetrofitService(MineApi::class.java)   //初始化api对象
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        toolbar_titleinvent.text = getString(R.string.invitedetails)
        // Selects invite: curClickPosition 2 sends load-more to the invite list, and the colour of
        // the unselected label depends on night mode.
        llInvent1.clicks().subscribe {
            curClickPosition = 2
            inventUnderline1.visibility = View.VISIBLE
            rebateUnderline1.visibility = View.INVISIBLE
            tvInvent1.setTextColor(ContextCompat.getColor(this@InventDetailActivity,R.color.themeColor))
            if (UserSharedPreferences.instance.isNightVersion)
                tvRebate1.setTextColor(ContextCompat.getColor(this@InventDetailActivity,R.color.color_tab))
            else
                tvRebate1.setTextColor(ContextCompat.getColor(this@InventDetailActivity,R.color.white))
            llRootViewInvent.visibility = View.VISIBLE
            llRootViewRebate.visibility = View.GONE
        }
        // Selects rebate: curClickPosition 1 sends load-more to the rebate list.
        llRebate1.clicks().subscribe {
            curClickPosition = 1
            inventUnderline1.visibility = View.INVISIBLE
            rebateUnderline1.visibility = View.VISIBLE
            if (UserSharedPreferences.instance.isNightVersion)
                tvInvent1.setTextColor(ContextCompat.getColor(this@InventDetailActivity,R.color.color_tab))
            else
                tvInvent1.setTextColor(ContextCompat.getColor(this@InventDetailActivity,R.color.white))
            tvRebate1.setTextColor(ContextCompat.getColor(this@InventDetailActivity,R.color.themeColor))
            llRootViewInvent.visibility = View.GONE
            llRootViewRebate.visibility = View.VISIBLE
        }
        // The adapters are lateinit and the response callbacks use them, so the RecyclerViews are
        // set up before the first requests go out.
        initRebateRecyclerView()
        initInventRecyclerView()
        requestInventData()
        requestRebateData()
        // Rebate is the starting tab, and the click also sets curClickPosition to 1.
        llRebate1.performClick()
        // This order has to match getFragments and SimplePagerListerner, with 0 for rebate and 1
        // for invite.
        mDataList = mutableListOf(getString(R.string.mine_rebate),getString(R.string.mine_invent))

        val mPagerAdapter = FragmentsPagerAdapter(supportFragmentManager,  getFragments())
        viewPagerreturn.setScrollable(false)
        viewPagerreturn.adapter = mPagerAdapter
        initMagicIndicator()
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_inventdetail_new
    }

    /**
     * Gives two placeholder pages, one for each title in mDataList, so the indicator and the pager
     * stay in step.
     */
    private fun getFragments(): List<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(EmptyFragment())
        fragments.add(EmptyFragment())
        return fragments
    }

    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.isAdjustMode = true   //设置均分
        commonNavigator.adapter = TextSizeTitleAdapter(this, mDataList,this)
        magicIndicators.navigator = commonNavigator
        ViewPagerHelper.bind(magicIndicators, viewPagerreturn)
    }

    /**
     * Example: with the invite tab shown on page 1, curPageNumForInvent becomes 2 and
     * requestInventData asks for page "2" with size "20".
     */
    override fun onLoadMoreRequested() {
        if (curClickPosition == 1){
            curPageNumForRebate++
            requestRebateData()
        }else{
            curPageNumForInvent++
            requestInventData()
        }
    }
    private fun getEmptyView(): View {
        // Inflates a new view on every call, because a view can have only one parent and each
        // adapter needs its own empty view.
        val view = View.inflate(this, R.layout.empty_view_top, null)   //创建个 空数据界面的UI实现
        if (UserSharedPreferences.instance.isNightVersion)
            view.rlemptyview.setBackgroundColor(resources.getColor(R.color.home_black4_fo_night))   //设置 背景色
        else
            view.rlemptyview.setBackgroundColor(resources.getColor(R.color.home_black4_fo))   //设置 背景色
        view.tv_empty_tips.text = getString(R.string.no_record)  //设置无记录提示
        return view
    }
    /**
     * Forces the width to the screen width and attaches the empty view before setting the adapter.
     */
    private fun initRebateRecyclerView(){
        mRebateRecyclerView.layoutManager = FixedLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRebateAdapter = RebateAdapter()
        mRebateAdapter.setOnLoadMoreListener(this@InventDetailActivity, mRebateRecyclerView)
        mRebateRecyclerView.layoutParams.width = ScreenUtils.getScreenWidth()
        mRebateAdapter.emptyView = getEmptyView()
        mRebateRecyclerView?.adapter = mRebateAdapter

    }
    /**
     * The request carries no page number, so curPageNumForRebate only decides whether a response
     * replaces the list or is appended to it.
     */
    private fun requestRebateData(){
        requestApi.rebateRecords
                .compose(RxUtils.RxTransformers.applyLoading(this, false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<RebateRecord>>(appComponent.rxErrorHandler()) {
                    override fun onNext(records: ArrayList<RebateRecord>) {
                        // An empty first page gets a fixed height of 600dp so the empty view has
                        // room to show.
                        if (curPageNumForRebate == 1 && records.isEmpty()){
                            mRebateRecyclerView.layoutParams.height = ConvertUtils.dp2px(600f)
                        }
                        // An empty later page ends load-more. Otherwise page 1 replaces the rows
                        // and later pages are appended.
                        if (records.isEmpty() && curPageNumForRebate != 1){
                            mRebateAdapter.loadMoreEnd()
                        } else {
                            if (curPageNumForRebate == 1)
                                mRebateList.clear()
                            mRebateList.addAll(records)
                            // The first non-empty result hands mRebateList to the adapter and
                            // turns load-more off when the rows don't fill the screen. Later
                            // results only refresh the view.
                            if (mRebateAdapter.data.isEmpty()){
                                mRebateAdapter.setNewData(mRebateList)
                                mRebateAdapter.disableLoadMoreIfNotFullPage()
                            }else
                                mRebateAdapter.notifyDataSetChanged()
                            mRebateAdapter.loadMoreComplete()
                        }
                        // Runs after every response, including after loadMoreComplete, so the
                        // rebate list shows its end state each time.
                        mRebateAdapter.loadMoreEnd()
                    }
                })

    }
    private fun requestInventData(){
        // Sends the page number and curPageSizeForRebate as strings; for example, page 1 with size
        // 20 goes as "1" and "20".
        requestApi.inventRecords(RebateListVo(curPageNumForInvent.toString()
                ,curPageSizeForRebate.toString()))
                .compose(RxUtils.RxTransformers.applyLoading(this, false))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<InventRecordvo>>(appComponent.rxErrorHandler()) {
                    override fun onNext(list: ArrayList<InventRecordvo>) {
                        if (curPageNumForInvent == 1 && list.isEmpty()){
                            mInventRecyclerView.layoutParams.height = ConvertUtils.dp2px(600f)
                        }
                        // Example: if page 3 comes back empty, load-more ends, the method returns,
                        // and the rows from pages 1 and 2 stay.
                        if (list.isEmpty() && curPageNumForInvent != 1){
                            mInventAdapter.loadMoreEnd()
                            return
                        }
                        if (curPageNumForInvent == 1)
                            mInventList.clear()
                        mInventList.addAll(list)
                        // The first non-empty result hands mInventList to the adapter. Later pages
                        // are appended to mInventList and shown with notifyDataSetChanged.
                        if (mInventAdapter.data.isEmpty()){
                            mInventAdapter.setNewData(mInventList)
                            mInventAdapter.disableLoadMoreIfNotFullPage()
                        }else
                            mInventAdapter.notifyDataSetChanged()
                        mInventAdapter.loadMoreComplete()
                    }

                    // When a later page fails, the counter steps back, for example from 3 to 2, so
                    // the next load-more asks for page 3 again. A failure on page 1 leaves the
                    // counter unchanged.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        if (curPageNumForInvent > 1) {
                            curPageNumForInvent--
                            mInventAdapter.loadMoreFail()
                        }
                    }
                })

    }
    /**
     * Set up the same way as the rebate list, with its own empty view.
     */
    private fun initInventRecyclerView(){
        mInventRecyclerView.layoutManager = FixedLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mInventAdapter = InventAdapter()
        mInventAdapter.setOnLoadMoreListener(this@InventDetailActivity, mInventRecyclerView)
        mInventRecyclerView.layoutParams.width = ScreenUtils.getScreenWidth()
        mInventAdapter.emptyView = getEmptyView()
        mInventRecyclerView?.adapter = mInventAdapter

    }

    /**
     * The index follows mDataList: 1 shows invite and any other index shows rebate. performClick
     * reuses the header handlers, so curClickPosition and the visible root stay in step with the
     * pager.
     */
    override fun SimplePagerListerner(index: Int) {
        //跳转到指定页面
        viewPagerreturn.currentItem = index
        if (index == 1){
            llInvent1.performClick()
        }else{
            llRebate1.performClick()
        }
    }
}
