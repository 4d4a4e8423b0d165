/*
 * Lets the user compose and send a USDT red envelope in one of two modes, then shows a card for it
 * that can be shared. On start it reads the saved cover choice and decimal precision, sets
 * watchers on the amount, count and note fields, and fetches balance, limits and covers through
 * initHttpData. Those limits feed the max-count label and the send checks. Sending goes through
 * account checks, field checks, a bottom popup that collects a code, and sendPackageMoney. A
 * successful send shows the share popup, clears the form and fetches the info again. luckType
 * decides how the amount field is read, and only changelktype switches it, which also clears the
 * inputs.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.jess.arms.utils.ArmsUtils
import com.jess.arms.utils.PermissionUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.VerifyPwdPopup
import io.orange.exchange.mvp.entity.request.RedEnvelopeVo
import io.orange.exchange.mvp.entity.response.CoverInfo
import io.orange.exchange.mvp.entity.response.LuckMoneyRes
import io.orange.exchange.mvp.entity.response.SendRedEnvelopeRes
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DESUtil
import io.orange.exchange.utils.GalleryUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.QrCodeUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils as SpUtil
import io.orange.exchange.utils.UserManager
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_luckymoney.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

/**
 * Network calls go straight through requestApi, with ErrorHandleSubscriber callbacks inside this
 * class; no presenter is used.
 */
class LuckyMoneyActivity : BoxExActivity<IPresenter?>(), IView {
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * Upper limit on the packet count, taken from the first currency entry. It stays 0 until
     * initHttpData succeeds, and the send click returns silently while it is 0.
     */
    private var maxLkAmount: Int = 0
    private var shareQuickPopup: QuickPopup? = null
    private var inputMethodManager: InputMethodManager? = null
    private var verifyGooglePopup: VerifyPwdPopup? = null
    /**
     * Covers from the last fetch. Each one gets the current note text before the list is handed to
     * SelectCoverActivity.
     */
    private var coverList: List<CoverInfo> = ArrayList()
    private var luckType: String = "SPELL_LUCK"// 手气红包  SHARING 普通红包
    /**
     * Restored from SharedPrefUtils on start and saved again in onActivityResult, so a chosen
     * cover lasts across launches. When it is empty, the first fetched cover is used.
     */
    private var coverId = ""
    private var coverName = ""
    /**
     * -1.0 marks a value not yet loaded. While minAmount or availableBalance still holds it, the
     * max-count label shows 0.
     */
    private var minAmount = -1.0
    private var availableBalance = -1.0

    companion object {
        /**
         * With a null context the Intent is built but nothing is started.
         */
        fun launch(context: Context?) {
            val intent = Intent(context, LuckyMoneyActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun isForbidSystemBarSet(): Boolean {
        //返回是否禁用自动状态栏设置
        return false
    }

    /**
     * Keeps the component for its rxErrorHandler and builds the MineApi Retrofit service that
     * initHttpData and sendPackageMoney call.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {  //注入
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager()
                .obtainRetrofitService(MineApi::class.java)
    }


    override fun initData(savedInstanceState: Bundle?) {
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        coverId = SpUtil.getString("coverId")
        coverName = SpUtil.getString("coverName")
        // Number of decimals allowed in the amount field, default 6. onTextChanged cuts longer
        // input down to this.
        val finalDegistsNew = SpUtil.getInt(this@LuckyMoneyActivity, "usdtprecise", 6)
        // In SPELL_LUCK the amount field holds the total, so the total label copies it. In SHARING
        // it holds the per-packet amount, so the total is amount times count: 2.5 and 4 give 10.0,
        // shown as plain Double text here without the precision formatting used by the count
        // watcher.
        tvusdtamout.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length > 0) {
                    if (luckType == "SPELL_LUCK") {
                        if (tvusdtamout.text.toString().isNotEmpty()) {
                            tvfinalusdt1.text = tvusdtamout.text.toString()
                        } else {
                            tvfinalusdt1.text = "0.00"
                        }
                    } else {
                        try {
                            var finalusdt: Double
                            if (s.toString().length > 0) {
                                if (etamouts.text.toString().isNotEmpty()) {
                                    finalusdt =
                                        s.toString().toDouble().times(etamouts.text.toString().toDouble())
                                    tvfinalusdt1.text = "$finalusdt"
                                } else {
                                    tvfinalusdt1.text = "0.00"
                                }
                            } else {
                                tvfinalusdt1.text = "0.00"
                            }
                        } catch (e: Exception) {
                            ToastUtils.showShort(getString(R.string.input_rightnum))
                        }


                    }
                }
                // In SPELL_LUCK the max-count label is floor(total / minAmount), capped at
                // maxLkAmount. For example, 10 / 0.5 gives 20.0. The label shows Double text, so
                // 20 reads as 20.0.
                if (luckType == "SPELL_LUCK") {
                    if (minAmount != -1.0) {
                        if (tvusdtamout.text.toString().isNotEmpty()) {
                            var percent = Math.floor(tvusdtamout.text.toString().toDouble() / minAmount)
                            if (percent > maxLkAmount) {
                                tvmaxamout.text = getString(R.string.maxamount, maxLkAmount.toString())
                            } else {
                                tvmaxamout.text = getString(R.string.maxamount, percent.toString())
                            }
                            return
                        }
                    }
                    tvmaxamout.text = getString(R.string.maxamount, "0")
                } else {
                    // In SHARING the label shows how many packets of the typed size the balance
                    // covers, capped at maxLkAmount: floor(50 / 3) = 16.0. The early return keeps
                    // the fallback 0 below from overwriting it.
                    if (availableBalance != -1.0) {
                        if (tvusdtamout.text.toString().trim().isNotEmpty()) {
                            var percent = Math.floor(availableBalance  / tvusdtamout.text.toString().toDouble())
                            if (percent > maxLkAmount) {
                                tvmaxamout.text = getString(R.string.maxamount, maxLkAmount.toString())
                            } else {
                                tvmaxamout.text = getString(R.string.maxamount, percent.toString())
                            }
                            return
                        }
                    }
                    tvmaxamout.text = getString(R.string.maxamount, "0")

                }


            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Normalizes typed input by rewriting the field. Each setText runs this watcher again,
            // which then finds nothing left to change.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The parameter is copied to a local so the normalized text can be reassigned.
                var s = s
                if (s.toString().contains(".")) {
                    // Cuts extra decimals. With 6 allowed, "1.1234567" has 7 digits after the
                    // point, so it is cut at index 1 + 6 + 1 = 8, giving "1.123456", and the
                    // cursor moves to the end.
                    if (s.length - 1 - s.toString().indexOf(".") > finalDegistsNew) {
                        s = s.toString().subSequence(
                            0,
                            s.toString().indexOf(".") + finalDegistsNew + 1
                        )
                        tvusdtamout.setText(s)
                        tvusdtamout.setSelection(s.length)
                    }
                }
                // A lone point becomes "0." with the cursor placed after it.
                if (s.toString().trim { it <= ' ' }.substring(0) == ".") {
                    s = ("0$s")
                    tvusdtamout.setText(s)
                    tvusdtamout.setSelection(2)
                }

                // A leading zero may only be followed by a point. "05" is reset to "0", while
                // "0.5" passes.
                if (s.toString().startsWith("0") && s.toString().trim { it <= ' ' }.length > 1) {
                    if (s.toString().substring(1, 2) != ".") {
                        tvusdtamout.setText(s.subSequence(0, 1))
                        tvusdtamout.setSelection(1)
                        return
                    }
                }
            }
        })

        // Each of the three focus listeners clears the hint while its field has focus and restores
        // it on leaving. Every focus change also calls toggleSoftInput with HIDE_IMPLICIT_ONLY.
        tvusdtamout.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    tvusdtamout.hint = ""
                } else {
                    tvusdtamout.hint = "0.00"
                }
                inputMethodManager!!.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }

        }

        etamouts.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    etamouts.hint = ""
                } else {
                    etamouts.hint = getString(R.string.lk_amount)
                }
                inputMethodManager!!.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
        }
        tvnotes.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    tvnotes.hint = ""
                } else {

                    tvnotes.hint = getString(R.string.congradulation)
                }
                inputMethodManager!!.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }

        }
        // initLanguage attaches the remaining listeners before the first fetch starts.
        initLanguage()
        initHttpData()
    }

    /**
     * Fetches USDT red envelope info and fills the balance text, availableBalance, the limits and
     * the cover label. It runs once on start and again after each successful send so the balance
     * is current. Errors go to the component's rxErrorHandler.
     */
    private fun initHttpData() {
        requestApi.getRedEnvelopeInfo("USDT")
            .compose(RxUtils.RxTransformers.applySchedulers(this, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<LuckMoneyRes>(appComponent.rxErrorHandler()) {
                override fun onNext(luckmoney: LuckMoneyRes) {
                    tvassets.text = getString(
                        R.string.cur_able,
                        MoneyFormatter.instance.formatWithPrecision(
                            luckmoney.availableAmount?.toDouble(),
                            SpUtil.getInt(this@LuckyMoneyActivity, "usdtprecise", 6)
                        )
                    ) + "USDT"
                    // Stored unformatted for the SHARING max-count division, while the label above
                    // uses the saved precision.
                    availableBalance = luckmoney.availableAmount?.toDouble()!!
                        // Only the first currency entry is read for both limits. With an empty
                        // list, both keep their previous values.
                        if (luckmoney.currencyList.isNotEmpty()) {
                            minAmount = luckmoney.currencyList.get(0).singleMinAmount.toDouble()
                            maxLkAmount = luckmoney.currencyList.get(0).singleMaxNum.toInt()
                        }
                    if (luckmoney.coverList.isNotEmpty()) {
                        // With no saved choice, the first cover becomes the default and its own
                        // name is shown. Otherwise the name saved with the choice is shown.
                        if (coverId.isEmpty()) {
                            coverId = luckmoney.coverList.get(0).id
                            tv_redmsg.text = luckmoney.coverList.get(0).coverName
                        } else {
                            tv_redmsg.text = coverName
                        }
                        coverList = luckmoney.coverList
                    }
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun showGooglePopup() {
        // A new VerifyPwdPopup is built on every call and replaces the reference that
        // sendPackageMoney dismisses on success. It repeats the amount, mode and count so the user
        // can check them before entering the code.
        verifyGooglePopup = VerifyPwdPopup(this@LuckyMoneyActivity)
        val rl_google = verifyGooglePopup?.contentView?.findViewById<RelativeLayout>(R.id.rl_google)
        val etGoogleCode = verifyGooglePopup?.contentView?.findViewById<TextView>(R.id.etGoogleCode)
        val tv1 = verifyGooglePopup?.contentView?.findViewById<TextView>(R.id.tv1)
        val tv2 = verifyGooglePopup?.contentView?.findViewById<TextView>(R.id.tv2)
        val tv3 = verifyGooglePopup?.contentView?.findViewById<TextView>(R.id.tv3)
        val btnNext = verifyGooglePopup?.contentView?.findViewById<Button>(R.id.btnNext)

        tv1?.text = tvusdtamout.text.toString() + " USDT"
        if (luckType == "SPELL_LUCK"){
            tv2?.text = getString(R.string.random_lk)
        }else{
            tv2?.text = getString(R.string.normal_lk)
        }
        tv3?.text = etamouts.text.toString() + getString(R.string.ge)
        tv1?.text = tvusdtamout.text.toString() + " USDT"
        // Tapping rl_google closes the popup without sending.
        rl_google?.setOnClickListener {
            verifyGooglePopup?.dismiss()
        }

        // throttleFirst drops taps within 500 ms of the last accepted one, so a quick double press
        // sends one request.
        btnNext?.clicks()?.throttleFirst(500, TimeUnit.MILLISECONDS)?.subscribe {

            val googlecode = etGoogleCode?.text.toString()
            if (googlecode.isEmpty()) {
                ToastUtils.showShort(getString(R.string.please_input_pwd))
                return@subscribe
            }
            // The entered code is passed through DESUtil.encryptThreeDESECB, and only that result
            // goes into the request.
            sendPackageMoney(DESUtil.encryptThreeDESECB(googlecode, true))
        }

        //设置进入和消失的动画
        var showAnimation = ScaleAnimation(1.0f, 1.0f, 0f, 1f)

        // Both animations scale only on the Y axis. Show grows from 0 to full height and dismiss
        // shrinks from full height to 0, for a sheet at BOTTOM gravity spanning the screen width.
        var dissAnimation = ScaleAnimation(
            1.0f, 1.0f,
            1f, 0.0f
        )
        verifyGooglePopup?.setPopupGravity(Gravity.BOTTOM)
        verifyGooglePopup?.width = ScreenUtils.getScreenWidth()
        verifyGooglePopup?.setShowAnimation(showAnimation)
        verifyGooglePopup?.setDismissAnimation(dissAnimation)
        verifyGooglePopup?.showPopupWindow()
    }

    private fun sendPackageMoney(googlecode: String) {
        // An empty note falls back to the congratulation text, the same string the note field
        // shows as its hint.
        val notes: String = if (tvnotes.text.toString().trim() == "") {
            getString(R.string.congradulation)
        } else {
            tvnotes.text.toString().trim()
        }
        // RedEnvelopeVo gets, in order: the raw count text, coverId, the fixed currency USDT, the
        // note, the raw amount text, luckType and the encrypted code.
        requestApi.sendRedEnvelope(RedEnvelopeVo(etamouts.text.toString(), coverId, "USDT", notes, tvusdtamout.text.toString(), luckType, googlecode))
            .compose(RxUtils.RxTransformers.applySchedulers(this, true))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<SendRedEnvelopeRes>(appComponent.rxErrorHandler()) {
                    // On success the share card opens first, then the code popup closes and the
                    // form resets. The fetch at the end refreshes balance and limits for the next
                    // envelope.
                    override fun onNext(luckmoney: SendRedEnvelopeRes) {
                        showShareLuckmoneyPop(luckmoney)
                        verifyGooglePopup?.dismiss()
                        tvnotes.setText("")
                        tvusdtamout.setText("")
                        tvusdtamout.hint = ""
                        etamouts.setText("")
                        tvfinalusdt1.text = "0.00"
                        initHttpData()
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun initLanguage() {
        // The title bar's right text opens LuckMoneyRecordActivity.
        tvRight.text = getString(R.string.lkrecord)
        tvRight.setTextColor(resources.getColor(R.color.orange_8500))
        tvRight.setOnClickListener {
            LuckMoneyRecordActivity.start(this@LuckyMoneyActivity)
        }

        tvmaxamout.text = getString(R.string.maxamount, "0")

        // Switches between the two modes, relabels the amount field and hides rl_trybest in
        // SHARING. The inputs are cleared because the amount field means the total in one mode and
        // the per-packet amount in the other.
        changelktype.setOnClickListener {
            if (luckType == "SPELL_LUCK") {
                luckType = "SHARING"
                tvlkmoneymode.text = getString(R.string.current_normal)
                changelktype.text = getString(R.string.changelktypes)
                tvtotal.text = getString(R.string.single_lkamout)
                rl_trybest.visibility = View.GONE
            } else {
                luckType = "SPELL_LUCK"
                tvlkmoneymode.text = getString(R.string.tv_lkmoney_type)
                changelktype.text = getString(R.string.tv_nmmoney)
                tvtotal.text = getString(R.string.single_lkamout)
                tvtotal.text = getString(R.string.total_assets)
                rl_trybest.visibility = View.VISIBLE
            }
            tvusdtamout.setText("")
            tvusdtamout.hint = ""
            tvfinalusdt1.text = "0.00"
            etamouts.setText("")
        }

        // Mirrors the amount watcher so the total and max-count labels update when the count
        // changes. Here the SHARING total is formatted to the saved precision, and an emptied
        // count gets its hint back.
        etamouts.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().length > 0) {
                        if (luckType == "SPELL_LUCK") {
                            if (tvusdtamout.text.toString().isNotEmpty()) {
                                tvfinalusdt1.text = tvusdtamout.text.toString()
                            } else {
                                tvfinalusdt1.text = "0.00"
                            }
                        } else {
                            try {
                                var finalusdt: Double
                                if (s.toString().length > 0) {
                                    if (tvusdtamout.text.toString().isNotEmpty()) {
                                        finalusdt =
                                            tvusdtamout.text.toString().toDouble().times(s.toString().toDouble())
                                        tvfinalusdt1.setText(
                                            MoneyFormatter.instance.formatWithPrecision(
                                                finalusdt,
                                                SpUtil.getInt(this@LuckyMoneyActivity, "usdtprecise", 6)
                                            )
                                        )
                                    } else {
                                        tvfinalusdt1.text = "0.00"
                                    }
                                } else {
                                    tvfinalusdt1.text = "0.00"
                                }
                            } catch (e: Exception) {
                                ToastUtils.showShort(getString(R.string.input_rightnum))
                            }

                        }
                    }else{
                        etamouts.hint = getString(R.string.lk_amount)
                    }

                    if (luckType == "SPELL_LUCK") {
                        if (minAmount != -1.0) {
                            if (tvusdtamout.text.toString().isNotEmpty()) {
                                var percent = Math.floor(tvusdtamout.text.toString().toDouble() / minAmount)
                                if (percent > maxLkAmount) {
                                    tvmaxamout.text = getString(R.string.maxamount, maxLkAmount.toString())
                                } else {
                                    tvmaxamout.text = getString(R.string.maxamount, percent.toString())
                                }
                                return
                            }
                        }
                        tvmaxamout.text = getString(R.string.maxamount, "0")
                    } else {
                        if (availableBalance != -1.0) {
                            if (tvusdtamout.text.toString().trim().isNotEmpty()) {
                                var percent = Math.floor(availableBalance  / tvusdtamout.text.toString().toDouble())
                                if (percent > maxLkAmount) {
                                    tvmaxamout.text = getString(R.string.maxamount, maxLkAmount.toString())
                                } else {
                                    tvmaxamout.text = getString(R.string.maxamount, percent.toString())
                                }
                                return
                            }
                        }
                        tvmaxamout.text = getString(R.string.maxamount, "0")

                    }



                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })

        // The note's hint comes back whenever its text is cleared; the cover picker reads that
        // hint as the default message.
        tvnotes.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isEmpty()){
                        tvnotes.hint = getString(R.string.congradulation)
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })

        // Send checks run in order and stop at the first failure: phone bound, trade password set,
        // amount filled, count filled, limits loaded, count a whole number, count at most
        // maxLkAmount, count not 0. Only then does the code popup open.
        sendRedEnvelope.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Both account flags come from UserManager's cached user info, read on every tap.
            if (!UserManager.instance.getUserInfo()?.mobileAuth!!) {
                showBindPhonePopup()
                return@subscribe
            }
            if (!UserManager.instance.getUserInfo()?.transPassState!!) {
                showSetTransPassWordPopup()
                return@subscribe
            }
            if (tvusdtamout.text.toString().trim().isEmpty()) {
                ToastUtils.showShort(getString(R.string.input_money))
                return@subscribe
            }
            if (etamouts.text.toString().trim().isEmpty()) {
                ToastUtils.showShort(getString(R.string.input_lkamout))
                return@subscribe
            }
            // maxLkAmount stays 0 until initHttpData fills it, so sends are ignored without a
            // message before the info arrives.
            if (maxLkAmount == 0) {
                return@subscribe
            }
            // toIntOrNull turns text like "2.5" into null, which gets the same message as a count
            // of 0.
            val lkCount = etamouts.text.toString().toIntOrNull()
            if (lkCount == null) {
                ToastUtils.showShort(getString(R.string.input_right_num))
                return@subscribe
            }
            if (lkCount > maxLkAmount) {
                ToastUtils.showShort(getString(R.string.overmaxamout))
                return@subscribe
            }
            if (lkCount == 0) {
                ToastUtils.showShort(getString(R.string.input_right_num))
                return@subscribe
            }


            showGooglePopup()
        }
        // Before the picker opens, each cover's mineContents is set to the note text, or to the
        // hint when the note is empty, so the picker has the message to show with each cover.
        cvselectcover.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            for (s in coverList) {
                if (tvnotes.text.toString().trim() == "") {
                    s.mineContents = tvnotes.hint.toString().trim()
                } else {
                    s.mineContents = tvnotes.text.toString().trim()
                }
            }
            SelectCoverActivity.launch(
                this@LuckyMoneyActivity,
                coverList,
                coverId
            )
        }
    }


    /**
     * 绑定手机提示
     */
    private fun showBindPhonePopup() {
        // Centered prompt (gravity 17 is Gravity.CENTER) whose confirm button opens
        // BindPhoneActivity and closes the popup. Cancel only closes it.
        val mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_follow_unwind_new)
            .config(QuickPopupConfig().gravity(17))
            .show()
        val tvSure = mPopup?.contentView?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.contentView?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.contentView?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.contentView?.findViewById<TextView>(R.id.tvDesc)

        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.had_not_bindtel)
        tvSure?.text = getString(R.string.setting)
        tvSure?.setOnClickListener {
            BindPhoneActivity.start(this@LuckyMoneyActivity)
            mPopup.dismiss()
        }
        tvCancel?.setOnClickListener {
            mPopup.dismiss()
        }
    }

    /**
     * 设置交易密码
     */
    private fun showSetTransPassWordPopup() {
        // Uses the same layout as the phone prompt, with text about a missing trade password and a
        // confirm button that opens TransPwdActivity.
        val mPopup = QuickPopupBuilder.with(this)
            .contentView(R.layout.popup_follow_unwind_new)
            .config(QuickPopupConfig().gravity(17))
            .show()
        val tvSure = mPopup?.contentView?.findViewById<TextView>(R.id.tvSure)
        val tvCancel = mPopup?.contentView?.findViewById<TextView>(R.id.tvCancel)
        val tvTitle = mPopup?.contentView?.findViewById<TextView>(R.id.tvTitle)
        val tvDesc = mPopup?.contentView?.findViewById<TextView>(R.id.tvDesc)

        tvTitle?.text = getString(R.string.remind)
        tvDesc?.text = getString(R.string.notsettingpwd)
        tvSure?.text = getString(R.string.go_setting)
        tvSure?.setOnClickListener {
            TransPwdActivity.start(this@LuckyMoneyActivity)
            mPopup.dismiss()
        }
        tvCancel?.setOnClickListener {
            mPopup.dismiss()
        }
    }

    /**
     * Builds the share card after a send: avatar from icon, a QR code for link when one is
     * present, the note, and the sender's nickname.
     */
    private fun showShareLuckmoneyPop(luckmoney: SendRedEnvelopeRes) {
        shareQuickPopup = QuickPopupBuilder.with(this).contentView(R.layout.popup_savelcmoney).config(QuickPopupConfig().gravity(17)).show()
        val rlImage = shareQuickPopup?.contentView?.findViewById<RelativeLayout>(R.id.rlRootView)
        val ivhead = shareQuickPopup?.contentView?.findViewById<ImageView>(R.id.ivhead)
        val ivQrcode = shareQuickPopup?.contentView?.findViewById<ImageView>(R.id.ivQrcode)
        val tvcontens = shareQuickPopup?.contentView?.findViewById<TextView>(R.id.tvcontens)
        val tvname = shareQuickPopup?.contentView?.findViewById<TextView>(R.id.tvname)
        //设置图片
        ImageViewUtil.loadImage(this@LuckyMoneyActivity, ivhead!!, luckmoney.icon)
        //生成二维码
        luckmoney.link?.let {
            // The QR bitmap is generated at 600 dp converted to pixels. With a null link the QR
            // view is left empty.
            var bitmap = QrCodeUtils.createQrCode(
                it,
                ConvertUtils.dp2px(600f)
            )
            ivQrcode?.setImageBitmap(bitmap)
        }

        tvcontens?.text = luckmoney.note
        tvname?.text = luckmoney.nickName + getString(R.string.sluckmoney)
        // The close icon dismisses the card without saving.
        shareQuickPopup?.contentView?.findViewById<ImageView>(R.id.ivclose)?.clicks()
            ?.subscribe {
                shareQuickPopup?.dismiss()
            }
        // The cover image loads asynchronously and becomes the card's background. The save button
        // is wired only once it arrives, so tapping save earlier does nothing.
        Glide.with(this@LuckyMoneyActivity).asBitmap().load(luckmoney.cover).into(object : SimpleTarget<Bitmap>() {
            @SuppressLint("CheckResult")
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                hideLoading()
                val drawable: Drawable = BitmapDrawable(resource)
                rlImage?.background = drawable
                shareQuickPopup?.contentView?.findViewById<TextView>(R.id.svaenew)?.clicks()?.subscribe {
                    // Saving asks for external storage permission first. On success,
                    // ImageViewUtil.getBitmap makes a bitmap of rlRootView, the card with its
                    // cover background, which goes to the gallery, and then the popup closes. A
                    // denial shows a failure toast, and a permanent denial shows nothing.
                    object : PermissionUtil.RequestPermission {
                        override fun onRequestPermissionSuccess() {
                            //下载
                            val lBitmap = ImageViewUtil.getBitmap(rlImage!!)
                            GalleryUtils.saveBitmapToGallery(
                                this@LuckyMoneyActivity,
                                lBitmap!!
                            )
                            shareQuickPopup?.dismiss()
                            ToastUtils.showShort(getString(R.string.saved_grallery))
                        }

                        override fun onRequestPermissionFailure(permissions: List<String>?) {
                            ToastUtils.showShort(getString(R.string.saved_gallery_fail))
                        }

                        override fun onRequestPermissionFailureWithAskNeverAgain(permissions: List<String>?) {
                        }
                    }.let {
                        PermissionUtil.externalStorage(
                            it,
                            RxPermissions(this@LuckyMoneyActivity),
                            ArmsUtils.obtainAppComponentFromContext(
                                this@LuckyMoneyActivity
                            ).rxErrorHandler()
                        )
                    }
                }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        //返回一个用于显示界面的布$局id
        return R.layout.activity_luckymoney
    }

    /**
     * requestCode is not checked, so any RESULT_OK with data is read as a cover choice. The id and
     * name go into the fields and into SharedPrefUtils for the next start.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            coverId = data.getStringExtra("coverId")
            SpUtil.putString2("coverId", coverId)
            tv_redmsg.text = data.getStringExtra("coverName")
            coverName = data.getStringExtra("coverName")
            SpUtil.putString2("coverName", data.getStringExtra("coverName"))
        }
    }

}
