/*
 * Collects a bank account from a form and submits it to the C2C API. setupActivityComponent must
 * run before any submission, because it stores appComponent and creates requestApi, and addBank
 * uses both. Tapping the opening-bank field launches BankListActivity. onActivityResult, for
 * request code 0 with RESULT_OK, reads a Bank from the BANK_DATA extra into selectedBank and the
 * field text. The confirm button validates the fields in order, then calls addBank, or shows a
 * popup leading to IdentityActivity when the user's realNameState is not 2. A successful response
 * closes the screen.
 */
package io.orange.exchange.mvp.ui.c2c

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.mvp.model.api.C2CApi
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.activity_add_bank.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

class AddBankActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, AddBankActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Assigned only in onActivityResult. While it is null, addBank sends a null bank-code body.
     */
    private var selectedBank: Bank? = null
    /**
     * Both lateinit fields are assigned in setupActivityComponent. Reading either one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: C2CApi
    private var otcList: ArrayList<String> = arrayListOf()

    override fun setupActivityComponent(appComponent: AppComponent) {
        // The component is kept for its rxErrorHandler, which the subscriber in addBank uses.
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(C2CApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_add_bank
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        initLanguage()
    }

    private fun initLanguage() {
        toolbar_title.text = getString(R.string.add_bank)

        // The text shown in this field is later checked against the please_selected string.
        tvSelectedOpenBank.setOnClickListener {
            BankListActivity.start(this, 1)
        }

        btnSure.setOnClickListener {
            val accountName = etAccountName.text.toString()
            val openBankName = tvSelectedOpenBank.text.toString()
            val bankAddressProvince = tvSelectedProvince.text.toString()
            val bankAddressCity = tvSelectedCity.text.toString()
            val bankBranchName = etAccountBranchBankName.text.toString()
            val cardNo = etAccountBankCardNo.text.toString()
            val cardNoConfirm = etAccountBankCardNoConfirm.text.toString()
            // The checks run top to bottom, and only the first failing one shows a message. For
            // example, an empty account name is reported even when the two card numbers also
            // differ.
            when {
                accountName.isEmpty() -> {
                    showMessage(getString(R.string.please_input_account_name))
                }
                // The opening bank counts as missing when the field text is empty or contains the
                // please_selected string.
                openBankName.isEmpty() || openBankName.contains(getString(R.string.please_selected)) -> {
                    showMessage(getString(R.string.please_input_open_bank))
                }
                bankAddressProvince.isEmpty() -> {
                    showMessage(getString(R.string.please_input_bank_province))
                }
                bankAddressCity.isEmpty() -> {
                    showMessage(getString(R.string.please_input_city))
                }
                bankBranchName.isEmpty() -> {
                    showMessage(getString(R.string.please_input_branch_name))
                }
                cardNo.isEmpty() -> {
                    showMessage(getString(R.string.please_input_bank_num))
                }
                cardNoConfirm.isEmpty() -> {
                    showMessage(getString(R.string.please_input_bank_num_again))
                }
                // This is an exact string comparison, so extra spaces in one field count as a
                // mismatch.
                cardNo != cardNoConfirm -> {
                    showMessage(getString(R.string.bank_not_same))
                }
                else -> {
                    val userInfo = UserManager.getInstance().getUserInfo()
                    // Only realNameState 2 may add a card. A null user info or any other state
                    // shows the certification popup instead.
                    if (userInfo?.realNameState == 2) {
                        addBank(accountName, openBankName, cardNo, bankAddressProvince, bankAddressCity, bankBranchName)
                    } else {
                        showRealNamePopup()
                    }
                }
            }
        }
    }

    /**
     * Each text value becomes a RequestBody through toRequestBody without a media type.
     */
    private fun addBank(accountName: String, openBankName: String, cardNo: String, bankAddressProvince: String, bankAddressCity: String, bankBranchName: String) {
        val requestBody1: RequestBody = accountName.toRequestBody()
        val requestBody2: RequestBody = openBankName.toRequestBody()
        val requestBody3: RequestBody = cardNo.toRequestBody()
        val requestBody4: RequestBody = bankAddressProvince.toRequestBody()
        val requestBody5: RequestBody = bankAddressCity.toRequestBody()
        val requestBody6: RequestBody = bankBranchName.toRequestBody()
        // This part is null when no bank has been selected or the selected bank has no bankCode.
        val requestBody7: RequestBody? = selectedBank?.bankCode?.let { it.toRequestBody() }
        // The call is composed with applySchedulers(this, true) and then mapped through
        // ResponseDataFunction to EmptyData. Errors are routed to appComponent's rxErrorHandler.
        val observable = requestApi.addBank(requestBody1, requestBody2, requestBody3, requestBody4, requestBody5, requestBody6, requestBody7)
                .compose(RxUtils.applySchedulers(this, true))
                .map(ResponseDataFunction<EmptyData>())
        observable.subscribe(object : ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
            // Any emitted EmptyData is treated as success and closes the screen. Failures reach
            // only the error handler, and the form stays open.
            override fun onNext(t: EmptyData) {
                finish()
            }
        })
    }

    /**
     * Reuses the popup_follow_unwind_new layout and rewrites its title, description and confirm
     * text. Views are looked up as nullable, so a view that is absent from the layout is simply
     * skipped.
     */
    private fun showRealNamePopup() {
        val mPopup = QuickPopupBuilder.with(this)
                .contentView(R.layout.popup_follow_unwind_new)
                .config(QuickPopupConfig().gravity(Gravity.CENTER))
                .show()
        val tvSure: TextView? = mPopup?.contentView?.findViewById(R.id.tvSure)
        val tvCancel: TextView? = mPopup?.contentView?.findViewById(R.id.tvCancel)
        val tvTitle: TextView? = mPopup?.contentView?.findViewById(R.id.tvTitle)
        val tvDesc: TextView? = mPopup?.contentView?.findViewById(R.id.tvDesc)
        tvSure?.text = getString(R.string.go_certifycation)
        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.add_bank_remind)
        // Confirm opens identity verification and dismisses the popup. Cancel only dismisses it.
        tvSure?.setOnClickListener {
            IdentityActivity.start(this)
            mPopup.dismiss()
        }
        tvCancel?.setOnClickListener { mPopup.dismiss() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            0 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Because of !!, a RESULT_OK with a null intent or without a BANK_DATA
                        // extra throws a NullPointerException.
                        val bankData = intent?.getStringExtra("BANK_DATA")!!
                        // The parsed Bank is kept for its bankCode in addBank. Only its bankName
                        // is displayed.
                        selectedBank = GsonUtils.fromJson(bankData, Bank::class.java) as Bank
                        tvSelectedOpenBank.text = selectedBank?.bankName
                    }
                }
            }
        }
    }
}
