/*
 * Lists the user's bank cards from C2CApi and lets the user unbind a card or, in selection mode,
 * hand one back to the caller. initData reads the intent extras, sets up the title,
 * pull-to-refresh and list, then requests the banks. onResume requests them again, so the list
 * reloads after the user returns from AddBankActivity. mType is shared by all steps: type 1 makes
 * a row tap return a result, and type 0 adds the add-card footer. Unbinding goes from a
 * confirmation popup to requestDelBank and then to a fresh list request.
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.mvp.adapter.c2c.IdCardManagerAdapter as BankManagerAdapter
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import kotlinx.android.synthetic.main.activity_bank_list.*
import kotlinx.android.synthetic.main.bank_footer_view.view.*
import kotlinx.android.synthetic.main.empty_idcard.view.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody.Companion.toRequestBody
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

class BankManagerActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        const val DEFAULT_TYPE = 0

        const val EXTRA_BANK_DATA = "BANK_DATA"

        /**
         * Starts this screen for a result with request code 0, and does nothing when activity is
         * null. With type 1, a row tap returns the bank as JSON under EXTRA_BANK_DATA.
         */
        fun start(activity: FragmentActivity?, type: Int, selectedBankId: Int?) {
            val intent = Intent(activity, BankManagerActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("selectedBankId", selectedBankId)
            activity?.startActivityForResult(intent, 0)
        }
    }

    private lateinit var appComponent: AppComponent

    private lateinit var requestApi: C2CApi

    private var mBankAdapter: BankManagerAdapter? = null

    private var mType = DEFAULT_TYPE

    /**
     * In selection mode this is compared with each bank id to set isChecked.
     */
    private var mSelectedBankId: Int? = -1

    private var mSurePopup: QuickPopup? = null


    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Must run before initData, because requestData uses both requestApi and appComponent.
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
        // The false flag is inverted before it reaches applySchedulers, so the first load passes
        // true there.
        requestData(false)
    }

    /**
     * Reads the list type and the selected bank id from the intent
     */
    private fun getIntentData() {
        mType = intent.getIntExtra("type", DEFAULT_TYPE)
        // If the extra is absent, this reads 0.
        mSelectedBankId = intent.getIntExtra("selectedBankId", 0)
    }

    /**
     * 界面初始化
     */
    private fun initWidget() {
        // Every type other than 0 gets the selection title.
        if (mType == 0) {
            toolbar_title.text = getString(R.string.bank_manager)
        } else {
            toolbar_title.text = getString(R.string.select_bank)
        }
        refreshLayout.setOnRefreshListener {
            requestData(true)
        }
    }

    /**
     * RecyclerView
     */
    private fun initRecyclerView() {
        mRecyclerView.layoutManager = FixedLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mBankAdapter = BankManagerAdapter()
        mBankAdapter?.setOnItemClickListener { adapter, view, position ->
            if (mType == 1) {
                // The tapped bank is serialized with GsonUtils and returned with RESULT_OK, then
                // the screen finishes.
                val item = adapter.data[position] as Bank
                val intent = Intent()
                intent.putExtra(EXTRA_BANK_DATA, GsonUtils.instance.toJson2(item))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        // Any child click on a row opens the unbind prompt for that row's bank. The listener does
        // not check which child view was tapped.
        mBankAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as Bank
            showSurePopup(item.id)
        }
        mRecyclerView?.adapter = mBankAdapter
    }


    /**
     * 数据请求
     */
    private fun requestData(isRefresh: Boolean) {
        // Both arguments are sent as request bodies built from the literal strings "100" and "1".
        requestApi.getBanks(
                "100".toRequestBody(),
                "1".toRequestBody()
        )
                .compose(RxUtils.applySchedulers(this@BankManagerActivity, !isRefresh))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<ArrayList<Bank>>(appComponent.rxErrorHandler()) {
                    override fun onNext(bankList: ArrayList<Bank>) {
                        // The refresh spinner is stopped on both the success path and the error
                        // path.
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                        for (item in bankList) {
                            // Each bank takes the current mode. In mode 1 a bank is checked only
                            // when its id equals mSelectedBankId; with a selected id of 7, only
                            // the bank with id 7 is checked.
                            item.type = mType
                            if (mType == 1) {
                                item.isChecked = mSelectedBankId != null && mSelectedBankId == item.id
                            }
                        }
                        // The empty view and the type-0 footer are attached only once, and later
                        // refreshes reuse them because of these checks.
                        if (mBankAdapter?.emptyView == null) {
                            mBankAdapter?.emptyView = getEmptyView()
                        }
                        if (mType == 0 && mBankAdapter?.footerLayoutCount == 0) {
                            mBankAdapter?.addFooterView(getFooterView())
                        }
                        // Replaces the whole list rather than appending to it.
                        mBankAdapter?.setNewData(bankList)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        if (refreshLayout.isRefreshing) {
                            refreshLayout.finishRefresh()
                        }
                    }
                })
    }

    private fun getEmptyView(): View {
        // The empty view's button opens AddBankActivity, and the new card shows up through the
        // refresh in onResume.
        val view = View.inflate(this, R.layout.empty_idcard, null)
        view.btnSure.setOnClickListener {
            AddBankActivity.start(this@BankManagerActivity)
        }
        return view
    }

    private fun getFooterView(): View {
        // The footer leads to the same add-card screen as the empty view.
        val view = View.inflate(this, R.layout.bank_footer_view, null)
        view.ivBindBank.setOnClickListener {
            AddBankActivity.start(this@BankManagerActivity)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after initData, so the first open
        // sends two list requests.
        requestData(true)
    }

    private fun requestDelBank(bankId: Int) {
        requestApi.deleteBank(bankId.toString())
                .compose(RxUtils.applySchedulers(this@BankManagerActivity))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
                    override fun onNext(response: EmptyData) {
                        // The message is asserted non-null with !!.
                        showMessage(response.msg!!)
                        // Reloads the list so the unbound card disappears.
                        requestData(true)
                    }
                })
    }

    private fun showSurePopup(id: Int) {
        // A new popup is built on each tap, and mSurePopup holds the most recent one.
        mSurePopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_follow_unwind_new)
                .config(QuickPopupConfig().gravity(Gravity.CENTER)
                        .g(true))
                .show()
        // These views are looked up in the popup content with safe calls, so a missing id leaves
        // that text unset without an error.
        val tvSure = mSurePopup?.contentView?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mSurePopup?.contentView?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mSurePopup?.contentView?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mSurePopup?.contentView?.findViewById<TextView>(R.id.tvDesc)
        tvSure?.text = getString(R.string.sure)
        tvTitle?.text = getString(R.string.unbind_bankid_remind)
        tvDesc?.text = getString(R.string.sure_unbind_bank)
        tvSure?.setOnClickListener {
            // Uses the id captured from the tapped row. The popup closes right away and does not
            // wait for the delete response.
            requestDelBank(id)
            mSurePopup?.dismiss()
        }
        tvCancel?.setOnClickListener {
            mSurePopup?.dismiss()
        }
    }
}
