/*
 * Lets the user save OTC payment details: a CNY or USD bank account, or an Alipay or WeChat
 * account with a QR-code image. Two fields drive the screen: mPayType, set by the currency tabs,
 * and mSettingMode, set by the method rows in initWidget. The confirm handler, uploadScreenShot
 * and onActivityResult all read these two fields. Images picked from the album come back through
 * onActivityResult and are kept separately for each method. On confirm, the input is checked, the
 * password is encrypted and everything is posted as multipart parts through OtcApi.addPay; a
 * successful response closes the screen.
 */
package io.orange.exchange.mvp.ui.otc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.luck.picture.lib.PictureSelector
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.mvp.entity.response.Bank
import io.orange.exchange.mvp.model.api.OtcApi
import io.orange.exchange.mvp.ui.c2c.BankListActivity
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.item_pay_setting_new.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class OtcPaySettingActivity : BoxExActivity<IPresenter>(), IView {
    /**
     * Method code: the bank row sets "01", the Alipay row "02" and the WeChat row "03". It is sent
     * as-is as a form part and also picks the checks, the password field and the image to upload.
     * The default "01" matches the bank row that initWidget clicks at start.
     */
    private var mSettingMode: String = "01"
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: OtcApi
    /**
     * The bitmaps are only for preview and the files are what gets uploaded. Both are set only in
     * onActivityResult and never cleared, so a picked image survives switching tabs and rows.
     */
    private var mSelectedWechatBitmap: Bitmap? = null
    private var mSelectedAlipayBitmap: Bitmap? = null
    private var mSelectedWechatFile: File? = null
    private var mSelectedAlipayFile: File? = null

    /**
     * 0 is the CNY tab (llCNY) and 1 is the USD tab (llUSD). It decides the currency string and
     * which form's fields the confirm handler reads.
     */
    private var mPayType = 0

    companion object {
        /**
         * The activity may be null; the intent is still built, but the null-safe call then starts
         * nothing.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, OtcPaySettingActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * requestApi is only usable after this call; uploadScreenShot depends on it.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(OtcApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    /**
     * The returned layout supplies every synthetic view reference used in this class.
     */
    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.item_pay_setting_new
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The views from the layout must exist before the fonts and click handlers are attached,
        // so initWidget runs last.
        setStatusBar()


        toolbar_titlepay.text = getString(R.string.pay_setting)


        FontUtils.setDinMedium(etCNYAccount, this)
        FontUtils.setDinMedium(etTransPwdAlipayOrWechat, this)
        FontUtils.setDinMedium(etBankAccountCNY, this)
        FontUtils.setDinMedium(etSureBankAccountCNY, this)
        FontUtils.setDinMedium(etTransPwdCNY, this)
        FontUtils.setDinMedium(etBankNameCNY, this)
        FontUtils.setDinMedium(etCNYAccount, this)

        initWidget()
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        // The CNY tab shows the Alipay and WeChat icons, then clicks rlbank so the form falls back
        // to bank mode for the new currency.
        llCNY.clicks().subscribe {
            mPayType = 0
            chargeUnderline.visibility = View.VISIBLE
            withdrawUnderline.visibility = View.INVISIBLE
            tvCharge.setTextColor(ContextCompat.getColor(this, R.color.gray8))
            tvWithdraw.setTextColor(ContextCompat.getColor(this, R.color.gray9))

            ivAlipay.visibility = View.VISIBLE
            ivWechat.visibility = View.VISIBLE

            rlbank.performClick()
        }
        // At this point rlbank has no listener yet, so the rlbank click inside the handler does
        // nothing; that is why rlbank is clicked again after its own handler is subscribed.
        llCNY.performClick()

        // The USD tab hides the ivAlipay and ivWechat icons and then also returns to bank mode.
        llUSD.clicks().subscribe {
            mPayType = 1
            chargeUnderline.visibility = View.INVISIBLE
            withdrawUnderline.visibility = View.VISIBLE
            tvCharge.setTextColor(ContextCompat.getColor(this, R.color.gray9))
            tvWithdraw.setTextColor(ContextCompat.getColor(this, R.color.gray8))

            ivAlipay.visibility = View.GONE
            ivWechat.visibility = View.GONE
            rlbank.performClick()
        }


        // Opens the album picker; the picked image arrives in onActivityResult under request code
        // 1.
        llAddPayWay.clicks().subscribe {
            ImageViewUtil.onSelectFromAlbumClick(this, appComponent)
        }
        // Opens BankListActivity. onActivityResult fills this field from the "BANK_DATA" extra of
        // a result with request code 0.
        etBankNameCNY.clicks().subscribe {
            BankListActivity.start(this, 1)
        }
        rlbank.clicks().subscribe {
            // Shows the CNY or the USD bank form according to mPayType and hides the others.
            // resetPayStatus clears all three row borders before this row is marked as selected.
            mSettingMode = "01"
            if (mPayType == 0) {
                //人民币bank
                llBankCNY.visibility = View.VISIBLE
                llBankUSD.visibility = View.GONE
                llAlipayAndWechatInfo.visibility = View.GONE
                llPayPalInfo.visibility = View.GONE
            } else {
                //美元bank
                llBankCNY.visibility = View.GONE
                llBankUSD.visibility = View.VISIBLE
                llAlipayAndWechatInfo.visibility = View.GONE
                llPayPalInfo.visibility = View.GONE
            }
            flUploadImage.visibility = View.GONE
            resetPayStatus()
            rlbank.setBackgroundResource(R.mipmap.border_selected)
        }
        rlbank.performClick()

        ivSelectedImage.setOnClickListener {
            ImageViewUtil.onSelectFromAlbumClick(this, appComponent)
        }
        //alipay
        rlalipay.clicks().subscribe {
            // Alipay reuses the shared llAlipayAndWechatInfo form and relabels it. It shows the
            // day or night placeholder, which an Alipay bitmap picked earlier then replaces.
            mSettingMode = "02"
            llBankCNY.visibility = View.GONE
            llBankUSD.visibility = View.GONE
            llAlipayAndWechatInfo.visibility = View.VISIBLE
            llPayPalInfo.visibility = View.GONE
            flUploadImage.visibility = View.GONE

            tvCNYAccount.text = getString(R.string.alipay_account)
            etCNYAccount.hint = getString(R.string.inputyour_alipayaccount)
            tvUploadDesc.text = getString(R.string.alipay_qrcode)
            if (UserSharedPreferences.getInstance().isNightVersion) {
                ivSelectedImage.setImageResource(R.mipmap.iv_bigup_night)
            } else {
                ivSelectedImage.setImageResource(R.mipmap.iv_bigup)
            }
            if (mSelectedAlipayBitmap != null) {
                ivSelectedImage.setImageBitmap(mSelectedAlipayBitmap)
            }
            resetPayStatus()
            rlalipay.setBackgroundResource(R.mipmap.border_selected)
        }

        //微信
        rlwechat.clicks().subscribe {
            // Same as the Alipay row, but with WeChat labels and the WeChat bitmap, so each method
            // keeps its own preview.
            mSettingMode = "03"
            llBankCNY.visibility = View.GONE
            llBankUSD.visibility = View.GONE
            llAlipayAndWechatInfo.visibility = View.VISIBLE
            llPayPalInfo.visibility = View.GONE
            flUploadImage.visibility = View.GONE

            tvCNYAccount.text = getString(R.string.wechat_account)
            etCNYAccount.hint = getString(R.string.input_your_wechataccount)
            tvUploadDesc.text = getString(R.string.wechat_paycode)
            if (UserSharedPreferences.getInstance().isNightVersion) {
                ivSelectedImage.setImageResource(R.mipmap.iv_bigup_night)
            } else {
                ivSelectedImage.setImageResource(R.mipmap.iv_bigup)
            }
            if (mSelectedWechatBitmap != null) {
                ivSelectedImage.setImageBitmap(mSelectedWechatBitmap)
            }
            resetPayStatus()
            rlwechat.setBackgroundResource(R.mipmap.border_selected)
        }

        // Branches on the tab, then on the mode; each branch collects its own fields and calls
        // uploadScreenShot, which does the remaining checks. Arguments are positional: the
        // holder's name goes into nameCny and the account into bankAccount.
        btnSure.clicks().subscribe {
            if (mPayType == 0) {
                when (mSettingMode) {
                    "01" -> {//银行卡
                        val nameCny = etNameCNY.text.toString()
                        val bankName = etBankNameCNY.text.toString()
                        val bankAddress = etBankAddressCNY.text.toString()
                        val bankAccount = etBankAccountCNY.text.toString()
                        val sureBankAccount = etSureBankAccountCNY.text.toString()
                        val remark = etRemark.text.toString()
                        val transPwdCNY = etTransPwdCNY.text.toString()
                        // Only the CNY bank form has an account confirmation; for example "6222"
                        // against "6223" stops here with a toast, before any request.
                        if (bankAccount != sureBankAccount) {
                            ToastUtils.showShort("确认账号不一致")
                            return@subscribe
                        }
                        uploadScreenShot(nameCny, bankName, bankAddress, bankAccount, sureBankAccount, remark, transPwdCNY)
                    }
                    "02" -> {//支付宝
                        val alipayName = etName.text.toString()
                        val alipayAccount = etCNYAccount.text.toString()
                        val transPwd = etTransPwdAlipayOrWechat.text.toString()
                        if (alipayName.isEmpty()) {
                            ToastUtils.showShort("请输入姓名")
                            return@subscribe
                        }
                        if (alipayAccount.isEmpty()) {
                            ToastUtils.showShort("请输入支付宝账号")
                            return@subscribe
                        }
                        // The unused bank slots get empty strings. uploadScreenShot reads the
                        // password again from the field chosen by mode, not from this argument.
                        uploadScreenShot(alipayName, "", "", alipayAccount, "", "", transPwd)
                    }
                    "03" -> {//微信
                        val wechatName = etName.text.toString()
                        val wechatAccount = etCNYAccount.text.toString()
                        val transPwd = etTransPwdAlipayOrWechat.text.toString()
                        if (wechatName.isEmpty()) {
                            ToastUtils.showShort("请输入姓名")
                            return@subscribe
                        }
                        if (wechatAccount.isEmpty()) {
                            ToastUtils.showShort("请输入微信账号")
                            return@subscribe
                        }
                        uploadScreenShot(wechatName, "", "", wechatAccount, "", "", transPwd)
                    }
                }
            } else {
                when (mSettingMode) {
                    "01" -> {//银行卡
                        val name = etNameUSD.text.toString()
                        val address = etAddressUSD.text.toString()
                        val bankName = etBankNameUSD.text.toString()
                        val bankAccount = etBankAccountUSD.text.toString()
                        val bankAddr = etBankAddressUSD.text.toString()
                        val pwd = etTransPwdUSD.text.toString()
                        // The USD bank form sends empty sureBankAccount and remark; its name, bank
                        // name, address and account are checked for emptiness in uploadScreenShot.
                        uploadScreenShot(name, bankName, bankAddr, bankAccount, "", "", pwd)
                    }
                    "04" -> {//paypal
                        val payPalName = etPayPalName.text.toString()
                        val payPalAccount = etPayPalAccount.text.toString()
                        val payPalPwd = etPayPalTransPwd.text.toString()
                    }
                }
            }


        }
    }

    /**
     * Validates, chooses the currency and password, attaches the QR image if there is one, then
     * calls addPay. Every early return shows a message and sends nothing.
     */
    private fun uploadScreenShot(
        nameCny: String,
        bankName: String,
        bankAddress: String,
        bankAccount: String,
        sureBankAccount: String,
        remark: String,
        transPwd: String
    ) {
        // In bank mode, the first empty field among name, bank name, bank address and account
        // stops the request.
        if (mSettingMode == "01") {
            if (nameCny.isEmpty()) {
                showMessage(getString(R.string.please_input_real_name))
                return
            }
            if (bankName.isEmpty()) {
                showMessage(getString(R.string.press_bank_name))
                return
            }
            if (bankAddress.isEmpty()) {
                showMessage(getString(R.string.press_bank_add))
                return
            }
            if (bankAccount.isEmpty()) {
                showMessage(getString(R.string.press_ban_account))
                return
            }
        }
        // Currency is "CNY" for tab 0 and "USD" otherwise. The password comes from the CNY bank
        // field, the shared Alipay/WeChat field or the USD bank field. For any other combination
        // it stays empty and stops at the check below.
        val currency: String
        var transPass = ""
        if (mPayType == 0) {
            currency = "CNY"
            if (mSettingMode == "01") {
                transPass = etTransPwdCNY.text.toString()
            } else if (mSettingMode == "02") {
                transPass = etTransPwdAlipayOrWechat.text.toString()
            } else if (mSettingMode == "03") {
                transPass = etTransPwdAlipayOrWechat.text.toString()
            }
        } else {
            currency = "USD"
            if (mSettingMode == "01") {
                transPass = etTransPwdUSD.text.toString()
            }
        }

        // Alipay and WeChat each require their own picked QR file. An image picked while in the
        // other mode does not count.
        if (mSettingMode == "02" && mSelectedAlipayFile == null) {
            showMessage(getString(R.string.choose_ali_qr))
            return
        }
        if (mSettingMode == "03" && mSelectedWechatFile == null) {
            showMessage(getString(R.string.choose_wechat_qr))
            return
        }
        if (transPass.isEmpty()) {
            showMessage(getString(R.string.input_pay_pwd))
            return
        }
        // Only modes "02" and "03" attach a file; bank mode passes a null part to addPay.
        val file = when (mSettingMode) {
            "02" -> {
                mSelectedAlipayFile
            }
            "03" -> {
                mSelectedWechatFile
            }
            else -> {
                null
            }
        }
        var screenShotBody: MultipartBody.Part? = null

        if (file != null) {
            val requestFile: RequestBody = RequestBody.create("image1/png".toMediaTypeOrNull(), file)
            // The image is sent in the form field "files" under the file's own name.
            screenShotBody = MultipartBody.Part.createFormData("files", file.name, requestFile)
        }

        // The strings are wrapped as request bodies in addPay's parameter order. The password is
        // trimmed, then passed through DESUtil.encryptThreeDESECB. Errors go to the app's
        // rxErrorHandler, and onNext closes the screen.
        requestApi
            .addPay(
                bankAccount.toRequestBody(),
                nameCny.toRequestBody(),
                mSettingMode.toRequestBody(),
                currency.toRequestBody(),
                bankName.toRequestBody(),
                bankAddress.toRequestBody(),
                DESUtil.encryptThreeDESECB(transPass.trim(), true).toRequestBody(),
                screenShotBody
            )
            .compose(RxUtils.applySchedulers(this))
            .map(EmptyDataMessageFunction())
            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                override fun onNext(t: String) {
                    finish()
                }
            })
    }


    /**
     * Sets all three method rows to the unchecked border, choosing the night or day variant from
     * UserSharedPreferences. Callers then mark their own row as selected.
     */
    private fun resetPayStatus() {
        if (UserSharedPreferences.getInstance().isNightVersion) {
            rlwechat.setBackgroundResource(R.mipmap.border_uncheck_black_night)
            rlalipay.setBackgroundResource(R.mipmap.border_uncheck_black_night)
            rlbank.setBackgroundResource(R.mipmap.border_uncheck_black_night)
        } else {
            rlwechat.setBackgroundResource(R.mipmap.border_uncheck_black)
            rlalipay.setBackgroundResource(R.mipmap.border_uncheck_black)
            rlbank.setBackgroundResource(R.mipmap.border_uncheck_black)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so earlier picks stay as they are.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    val jsonData = data?.getStringExtra("BANK_DATA")
                    // The "BANK_DATA" extra must be present: the non-null assertion throws if it
                    // is missing, and the JSON is parsed into a Bank.
                    val mSelectedBank: Bank = GsonUtils.fromJsonToClass(jsonData!!, Bank::class.java) as Bank
                    etBankNameCNY.text = mSelectedBank.bankName
                }
                1 -> {
                    // Uses the compressPath of the first selected item, so the result list must
                    // hold at least one entry or the index access throws.
                    val selectData = PictureSelector.obtainMultipleResult(data)
                    val path = selectData[0].compressPath
                    val selectedFile = File(path)
                    // The image is stored only for the current mode. In bank mode, neither branch
                    // matches and the pick is dropped.
                    if (mSettingMode == "02") {
                        mSelectedAlipayFile = selectedFile
                        mSelectedAlipayBitmap = ImageUtils.getBitmap(selectedFile)
                        ivSelectedImage.setImageBitmap(mSelectedAlipayBitmap)
                    }
                    if (mSettingMode == "03") {
                        mSelectedWechatFile = selectedFile
                        mSelectedWechatBitmap = ImageUtils.getBitmap(selectedFile)
                        ivSelectedImage.setImageBitmap(mSelectedWechatBitmap)
                    }
                }
            }
        }
    }
}
