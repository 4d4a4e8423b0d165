/*
 * Lets the user pick a country or area calling code from a server list that can be searched, then
 * hands the choice back to the caller as an activity result. `start` launches the screen with a
 * flag, and `initData` reads that flag before `initWidget` sets the title, refresh, debounced
 * search and the first request. `initRecyclerView` then builds the adapter from the title's
 * language. Each response replaces the adapter's whole list, and a tap on a row writes the result
 * extras and finishes the screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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
import io.orange.exchange.mvp.adapter.AreaAdapter
import io.orange.exchange.mvp.entity.response.Country
import io.orange.exchange.mvp.entity.response.NationalNew
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_selected_area.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class SelectedAreaCodeActivity : BoxExActivity<IPresenter>(), IView, BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var areaAdapter: AreaAdapter
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Latest search text from the search box, reused by `refreshData` so a pull-to-refresh keeps
     * the current filter.
     */
    private var keyword = ""
    private val transRecordList = ArrayList<String>()
    /**
     * Page counter that is never sent to `getNationalList`; `requestData` only uses it to allow
     * the loading indicator on page 1.
     */
    private var curPageNum = 1
    private var curPageSize = 20
    /**
     * Passed to `AreaAdapter`; replaced by the intent extra, which also defaults to true.
     */
    private var needShowNum = true
    private var countryList = java.util.ArrayList<Country>()

    private var countryNameList = arrayListOf<String>()
    companion object {
        // Result extra keys; callers read the chosen code and name under these.
        var intentCountryId = "intent_country_id"
        var intentCountryName = "intent_country_name"
        // Request code used by `start`, so the caller's `onActivityResult` should match this
        // value.
        var requestCode = 1005
        fun start(activity: FragmentActivity?, needShowNum: Boolean) {
            var intent = Intent(activity, SelectedAreaCodeActivity::class.java)
            intent.putExtra("needShowNum", needShowNum)
            activity?.startActivityForResult(intent, requestCode)
        }
    }


    override fun onLoadMoreRequested() {
        // Every load-more re-fetches with an empty keyword, and `setNewData` replaces the list
        // rather than appending a page.
        curPageNum++
        requestData(true, "")

    }


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Must run before any `requestData` call, since that uses both `requestApi` and
        // `appComponent`.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_selected_area
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        needShowNum = intent.getBooleanExtra("needShowNum", true)
        initWidget()
    }

    private fun initWidget() {
        toolbar_titlesss.text = getString(R.string.country_area)
        refreshLayout.setOnRefreshListener { refreshData() }

        var searchView = etSearch
        searchView.textChanges().debounce(500, TimeUnit.MILLISECONDS).skip(1).subscribe {
            keyword = it.toString()
            requestData(false, it.toString())
        }
        requestData(true, "")
        initRecyclerView()
    }

    private fun refreshData() {
        // Refresh goes back to page 1 and reloads with the saved keyword, without the loading
        // dialog.
        curPageNum = 1
        transRecordList.clear()
        requestData(false, keyword)
    }

    private fun requestData(isShowLoading: Boolean, keyword: String) {
        // Loading shows only when asked and on page 1. For example, the initial load (true, page
        // 1) shows it, while a load-more (true, page 2) does not.
        requestApi.getNationalList(keyword)
            .compose(RxUtils.applySchedulers(this, isShowLoading && curPageNum == 1))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<Any>(appComponent.rxErrorHandler()) {
                override fun onNext(national: Any) {
                    var national = national as List<NationalNew>
                    if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()

                    // The empty view is attached only once, on the first response, so it doesn't
                    // appear before data arrives.
                    if (areaAdapter.emptyView == null)
                        areaAdapter.setEmptyView(getEmptyView())
                    areaAdapter.setNewData(national)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    // Stops the pull-to-refresh spinner on failure too, after `super` passes the
                    // error to `rxErrorHandler`.
                    if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()
                }
            })
    }


    private fun initRecyclerView() {
        mRecyclerView.setLayoutManager(FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        // Pick which name field to return based on the language of the title
        var type = 0
        if (toolbar_titlesss.text.toString().contains("Countries")) {
            type = 1
        } else if (toolbar_titlesss.text.toString().contains("國家/地區")){
            type = 2
        }
        areaAdapter = AreaAdapter(type,needShowNum)
        areaAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as NationalNew
            var intent = Intent()
            // The area code gets a "+" prefix, so 86 becomes "+86".
            intent.putExtra(intentCountryId, "+" + item.areaCode)
            if (type == 1) {
                intent.putExtra(intentCountryName, "${item.internalName}")
            } else if (type == 2){
                intent.putExtra(intentCountryName, "${item.complexFont}")
            }else{
                intent.putExtra(intentCountryName, "${item.nationality}")
            }
            // The row id goes under the literal key "areaid", not a companion constant.
            intent.putExtra("areaid", "${item.id}")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        mRecyclerView?.let { mRecyclerView.setAdapter(areaAdapter) };
    }

    /**
     * Built on demand and shown by the adapter whenever the returned list is empty.
     */
    private fun getEmptyView(): View {
        val view = View.inflate(this, R.layout.empty_view_tvgray3, null)
        var mTvEmptyTips = view.findViewById<TextView>(R.id.tv_empty_tips)
        mTvEmptyTips.text = getString(R.string.no_record)

        return view
    }
}
