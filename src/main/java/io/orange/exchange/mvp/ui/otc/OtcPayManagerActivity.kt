/*
 * Shows the user's OTC payment methods in a pull-to-refresh list and lets each one be switched on
 * or off. The list is reloaded from OtcApi on every resume and every refresh. The result decides
 * what the adapter gets. An empty result adds an empty view whose button walks the user through
 * phone binding, identity level and trade password before payment setup. A non-empty result adds a
 * footer whose add button checks only the identity level. A tap on an item's child view toggles
 * that method on the server, shows a centred toast and reloads the list.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.BindPhonePopup
import io.orange.exchange.mvp.adapter.otc.PayManagerAdapter
import io.orange.exchange.mvp.entity.request.OwnOtcPaymentModReqVO
import io.orange.exchange.mvp.entity.response.OtcPayAway
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.mine.BindPhoneActivity
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.mvp.ui.mine.TransPwdActivity
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager

import kotlinx.android.synthetic.main.activity_pay_manager.*
import kotlinx.android.synthetic.main.empty_idcard.view.*
import kotlinx.android.synthetic.main.otc_add_pay_away.view.*

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

/**
 * All network calls here are made by the activity itself, through the two Retrofit services it
 * obtains in setupActivityComponent.
 */
class OtcPayManagerActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * These three are set in setupActivityComponent. Every request and its error handler read
     * them, so that method must run before requestPayAwayList or requestDelBank.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    private lateinit var mineApi: MineApi

    private var mBindPhonePopup: BindPhonePopup? = null
    private var mSurePopup: QuickPopup? = null
    private var mopenstatusPop: QuickPopup? = null
    /**
     * This is a snapshot from UserManager, refreshed in initData and onResume. It may be null, and
     * the click handlers read it at click time rather than when their views were inflated.
     */
    private var mUserInfo: UserInfo? = null
    /**
     * Created once in initRecyclerView. requestPayAwayList dereferences it, so initRecyclerView
     * must run before the first list load.
     */
    private lateinit var mPayManagerAdapter: PayManagerAdapter
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_pay_manager
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
        this.mineApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        toolbar_title.text = getString(R.string.pay_manger)
        this.mUserInfo = UserManager.getInstance().getUserInfo()
        initWidget()
    }

    private fun initWidget() {
        // A manual pull reloads without the loading indicator. finishRefresh in the subscriber
        // stops the pull animation on both success and error.
        refreshLayout.setOnRefreshListener {
            requestPayAwayList(false)
        }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mPayManagerAdapter = PayManagerAdapter()
        // Any child-view click on a row casts that row's data item to OtcPayAway and toggles it at
        // once, without a confirmation step.
        mPayManagerAdapter.setOnItemChildClickListener { adapter, _, position ->
            val bean = adapter.data[position] as OtcPayAway
            showSurePopup(bean)
        }
        mRecyclerView?.adapter = mPayManagerAdapter
    }

    /**
     * A new footer view is inflated on every call. requestPayAwayList calls this only while the
     * adapter has no footer, so this code attaches at most one.
     */
    private fun getFooterView(): View {
        val view = View.inflate(this, R.layout.otc_add_pay_away, null)
        view.btnAddPayAway.setOnClickListener {
            // Only the exact level "KYC_LEVEL_1" is blocked. A null mUserInfo gives a null
            // kycLevel, which fails the comparison, so the tap goes straight to payment settings.
            if (mUserInfo?.kycLevel == "KYC_LEVEL_1") {
                showRealNamePopup()
                return@setOnClickListener
            }
            turnPaySettingActivity()
        }
        return view
    }

    companion object {
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, OtcPayManagerActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * User info is re-read before each reload. The gating checks then use whatever UserManager
     * holds when the screen comes back from the bind-phone, identity or trade-password screens.
     */
    override fun onResume() {
        super.onResume()
        mUserInfo = UserManager.getInstance().getUserInfo()
        requestPayAwayList(false)
    }

    @SuppressLint("SetTextI18n")
    private fun showKycLimitPopup() {
        val mSurePopup =
            QuickPopupBuilder.with(this).contentView(R.layout.popup_follow_unwind_new).config(QuickPopupConfig().d(Gravity.CENTER).g(true)).c()
        val tvSure: TextView? = mSurePopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mSurePopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mSurePopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mSurePopup?.d()?.findViewById(R.id.tvDesc)
        tvSure?.text = getString(R.string.goandsee)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.otckyclimit)
        tvSure?.setOnClickListener(View.OnClickListener {
            IdentityActivity.start(this@OtcPayManagerActivity)
            mSurePopup?.b()
        })
        tvCancel?.setOnClickListener(SurePopupDismissListener(mSurePopup))
    }

    // Toggles the enabled state of the payment method
    private fun requestDelBank(away: OtcPayAway) {
        // The negated flag is sent, so the request carries the target state: a method with
        // enable=true is sent false. EmptyDataMessageFunction maps the reply to the String that
        // onNext receives.
        val request =
            requestApi.updatePay(OwnOtcPaymentModReqVO(away.id, !away.enable, away.paymentType))
                .compose(RxUtils.applySchedulers(this))
                .map(EmptyDataMessageFunction())
        request.subscribe(object :
            ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
            override fun onNext(t: String) {
                val str: String
                // away still holds the flag from before the request. A true value here therefore
                // means the method has just been closed, and false means it has just been opened.
                if (away.enable) {
                    str = getString(R.string.has_closed)
                    showOpenClosePop(str)
                } else {
                    str = getString(R.string.hasopened)
                    showOpenClosePop(str)
                }
                // The list is reloaded so the row reflects the state the server now holds; the
                // local item's flag is never updated.
                requestPayAwayList(false)
            }
        })
    }

    /**
     * Builds a short toast with the custom popup_hasopen layout, centred on screen with no offset.
     * The message goes into its openstatus text view.
     */
    private fun showOpenClosePop(str: String?) {
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val toastView: View = inflater.inflate(R.layout.popup_hasopen, null)
        val openstatus: TextView? = toastView.findViewById(R.id.openstatus)
        openstatus?.text = str;
        val toast = Toast(this)
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.view = toastView
        toast.show()
    }


    /**
     * Forwards directly to requestDelBank, so one tap toggles the method.
     */
    private fun showSurePopup(away: OtcPayAway) {
        requestDelBank(away)
    }

    private fun getEmptyView(): View {
        val view = View.inflate(this, R.layout.empty_idcard, null)
        view.btnSure.setOnClickListener {
            // The checks run in a fixed order and stop at the first one that fails: mobile number,
            // then identity level, then trade password. A null mUserInfo already fails the mobile
            // check, so the user sees the bind-phone popup.
            if (mUserInfo?.mobile.isNullOrEmpty()) {
                showBindPhonePopup()
                return@setOnClickListener
            }
            if (mUserInfo?.kycLevel == "KYC_LEVEL_1") {
                showRealNamePopup()
                return@setOnClickListener
            }
            // A null transPassState counts as not set. Only an explicit true goes on to payment
            // settings; false or null shows the set-password popup.
            if (mUserInfo?.transPassState != null && mUserInfo?.transPassState!!) {
                turnPaySettingActivity()
                return@setOnClickListener
            }
            showSetTransPassWordPopup()
        }
        return view
    }


    private fun requestPayAwayList(isShowLoading: Boolean) {
        // isShowLoading is handed to RxUtils.applySchedulers; every caller in this class passes
        // false. ResponseDataFunction unwraps the response into the list that onNext receives.
        val request = requestApi.getPayList().compose(RxUtils.applySchedulers(this, isShowLoading))
            .map(ResponseDataFunction())
        request.subscribe(object : ErrorHandleSubscriber<ArrayList<OtcPayAway>>(appComponent.rxErrorHandler()) {
            override fun onNext(t: ArrayList<OtcPayAway>) {
                refreshLayout.finishRefresh()
                if (t.isEmpty()) {
                    // The null check and the footer count below stop repeated reloads from
                    // stacking extra empty views or footers.
                    if (mPayManagerAdapter.emptyView == null) {
                        mPayManagerAdapter.setEmptyView(getEmptyView())
                    }
                } else {
                    if (mPayManagerAdapter.footerLayoutCount == 0) {
                        mPayManagerAdapter.addFooterView(getFooterView())
                    }
                }
                // Replaces the adapter's whole data set with the new list, including when the list
                // is empty.
                mPayManagerAdapter.setNewData(t)
            }

            override fun onError(t: Throwable) {
                // The base handler processes the error first; the refresh animation is then
                // stopped so a failed pull does not keep spinning.
                super.onError(t)
                refreshLayout.finishRefresh()
            }

        })
    }

    private fun turnPaySettingActivity() {
        OtcPaySettingActivity.start(this)
    }

    /**
     * Builds a centred popup from the shared popup_follow_unwind_new layout and looks up its four
     * text views by id to relabel them. The confirm button opens BindPhoneActivity and then calls
     * b() on the popup.
     */
    private fun showBindPhonePopup() {
        val mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_follow_unwind_new)
            .config(QuickPopupConfig().d(Gravity.CENTER))
            .c()
        val tvSure: TextView? = mPopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.d()?.findViewById(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_bind)
        tvTitle?.text = getString(R.string.bind_phone_num)
        tvDesc?.text = getString(R.string.otc_notbind_phone)
        tvSure?.setOnClickListener(View.OnClickListener {
            BindPhoneActivity.start(this@OtcPayManagerActivity)
            mPopup.b()
        })
        tvCancel?.setOnClickListener(BindPhoneDismissListener(mPopup))
    }

    /**
     * Uses the same popup layout as the bind-phone prompt. The confirm button opens
     * TransPwdActivity before calling b() on the popup.
     */
    private fun showSetTransPassWordPopup() {
        val mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_follow_unwind_new)
            .config(QuickPopupConfig().d(Gravity.CENTER))
            .c()
        val tvSure: TextView? = mPopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.d()?.findViewById(R.id.tvDesc)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.c2c_set_trans_pwd)
        tvSure?.text = getString(R.string.go_setting)
        tvSure?.setOnClickListener(View.OnClickListener {
            TransPwdActivity.start(this@OtcPayManagerActivity)
            mPopup.b()
        })
        tvCancel?.setOnClickListener(TransPwdDismissListener(mPopup))
    }

    /**
     * Uses the same popup layout as the bind-phone prompt. The confirm button opens
     * IdentityActivity before calling b() on the popup.
     */
    private fun showRealNamePopup() {
        val mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_follow_unwind_new)
            .config(QuickPopupConfig().d(Gravity.CENTER))
            .c()
        val tvSure: TextView? = mPopup?.d()?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.d()?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.d()?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.d()?.findViewById(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_certifycation)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.not_kyc_yet)
        tvSure?.setOnClickListener(View.OnClickListener {
            UserManager.getInstance().getUserInfo()
            IdentityActivity.start(this@OtcPayManagerActivity)
            mPopup.b()
        })
        tvCancel?.setOnClickListener(RealNameDismissListener(mPopup))
    }

}
