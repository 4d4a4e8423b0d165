/*
 * Lets the user pick a bank from a list and hands the chosen bank back to the calling activity as
 * a result. start launches it with a type extra. initData reads that type, sets up the refresh
 * layout and list, and loads either every bank or the user's own banks from C2CApi. onResume and
 * pull-to-refresh repeat the same type-dependent request. Tapping a row serializes that Bank to
 * JSON, sets RESULT_OK and finishes, so the caller reads EXTRA_BANK_DATA in its onActivityResult
 * with request code 0.
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.c2c.SelectedIdCardAdapter as BankAdapter
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

import kotlinx.android.synthetic.main.activity_bank_list.*

import okhttp3.RequestBody.Companion.toRequestBody

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

class BankListActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        /**
         * When activity is null the safe call skips startActivityForResult, so nothing is
         * launched.
         */
        fun start(activity: FragmentActivity?, type: Int) {
            val intent = Intent(activity, BankListActivity::class.java)
            intent.putExtra("type", type)
            activity?.startActivityForResult(intent, 0)
        }

        const val EXTRA_BANK_DATA = "BANK_DATA"
        // type 0 lists all banks, any other type lists the banks from requestData
        const val TYPE_DEFAULT = 0
    }
    /**
     * Set once from the intent; 0 selects requestAllBanks and any other value selects requestData.
     */
    private var mType : Int = 0

    private var mBankAdapter: BankAdapter? = null

    private lateinit var appComponent: AppComponent

    private lateinit var requestApi: C2CApi

    /**
     * Both requests and their error handlers use requestApi and appComponent, so this must run
     * before initData or onResume, or the lateinit access throws.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_bank_list
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        getIntentData()
        initWidget()
        initRecyclerView()
        if (mType == TYPE_DEFAULT){
            requestAllBanks(false)
        }else{
            requestData(false)
        }
    }
    private fun getIntentData() {
        mType = intent.getIntExtra("type", TYPE_DEFAULT)
    }
    private fun initWidget() {
        toolbar_title.text = getString(R.string.select_bank)
        // The pull-to-refresh area uses the night or day shade according to the stored preference,
        // while rootView stays white in both modes.
        if (UserSharedPreferences.instance.isNightVersion()) {
            refreshLayout.background = resources.getDrawable(R.color.black1_night)
        } else {
            refreshLayout.background = resources.getDrawable(R.color.black1)
        }
        rootView.setBackgroundColor(ContextCompat.getColor(this@BankListActivity, R.color.white))
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                if (mType == TYPE_DEFAULT){
                    requestAllBanks(true)
                }else{
                    requestData(true)
                }
            }
        })
    }
    private fun initRecyclerView() {
        val layoutManager = FixedLinearLayoutManager(this@BankListActivity, LinearLayoutManager.VERTICAL, false)
        // bind
        mRecyclerView.layoutManager = layoutManager
        mBankAdapter = BankAdapter()
        // The item at position is cast to Bank, which holds because the adapter is only filled
        // through setNewData with Bank lists. Its JSON goes under EXTRA_BANK_DATA.
        mBankAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as Bank
            val intent = Intent()
            intent.putExtra(EXTRA_BANK_DATA, GsonUtils.toJson2(item))
            setResult(RESULT_OK,intent)
            finish()
        }
        mRecyclerView?.adapter = mBankAdapter
    }


    // 所有银行
    private fun requestAllBanks(isRefresh :Boolean){
        // isRefresh is negated for applySchedulers, so the first load from initData passes true
        // and pull-to-refresh or onResume passes false.
        requestApi.getBanks("100".toRequestBody(), "1".toRequestBody())
            .compose(RxUtils.applySchedulers(this@BankListActivity, !isRefresh))
            .map(ResponseDataFunction<ArrayList<Bank>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<Bank>>(appComponent.rxErrorHandler()) {

                override fun onNext(t: ArrayList<Bank>) {
                    // finishRefresh runs only while the indicator is spinning, so a load from
                    // initData or onResume leaves the layout as it is. The empty view is set
                    // before the data, so an empty list shows the no-record tip.
                    if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()
                    mBankAdapter?.setEmptyView(getEmptyView())
                    mBankAdapter?.setNewData(t)
                }
            })
    }

    /**
     * The list is fetched again on every resume, using the same branch on mType as initData.
     */
    override fun onResume() {
        super.onResume()
        if (mType == TYPE_DEFAULT){
            requestAllBanks(true)
        }else{
            requestData(true)
        }
    }

    // 我的银行
    private fun requestData(isRefresh :Boolean){
        requestApi.getOwnBanks()
            .compose(RxUtils.applySchedulers(this@BankListActivity, !isRefresh))
            .map(ResponseDataFunction<ArrayList<Bank>>())
            .subscribe(object : ErrorHandleSubscriber<ArrayList<Bank>>(appComponent.rxErrorHandler()) {

                override fun onNext(t: ArrayList<Bank>) {
                    if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()
                    mBankAdapter?.setEmptyView(getEmptyView())
                    mBankAdapter?.setNewData(t)
                }

                // The shared error handler deals with the failure first, then the spinner is
                // stopped so a failed pull-to-refresh does not keep spinning.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    if (refreshLayout.isRefreshing) refreshLayout.finishRefresh()
                }
            })
    }

    /**
     * Each successful response inflates a new empty view rather than reusing an earlier one.
     */
    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.empty_view, null)
        val textView = emptyView.findViewById<TextView>(R.id.tv_empty_tips)
        textView.text = getString(R.string.no_record)
        return emptyView
    }
}
