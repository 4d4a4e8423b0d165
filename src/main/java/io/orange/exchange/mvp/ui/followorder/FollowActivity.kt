/*
 * Screen for following or unfollowing one teacher and setting the follow amount, driven by a
 * TeacherNew parsed from the JSON passed in the launch intent. initData parses that JSON, labels
 * the main button by follow status, then asks the server for the amount limits. The limits
 * response fills the amount field, records it as followText and only then wires the buttons
 * through initWidget. The follow button toggles the follow status on the server, asking for
 * confirmation first when already following. Leaving by back or the navigation icon while
 * following saves a changed amount before the screen finishes.
 */
package io.orange.exchange.mvp.ui.followorder

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.customview.FixedLinearLayoutManager
import io.orange.exchange.customview.FocusEditText
import io.orange.exchange.mvp.adapter.SimpleSelectAdapter
import io.orange.exchange.mvp.entity.FollowSuccess
import io.orange.exchange.mvp.entity.request.FollowAmoutVo
import io.orange.exchange.mvp.entity.request.FollowOrderDtoNew
import io.orange.exchange.mvp.entity.response.MaxAndMinLimit
import io.orange.exchange.mvp.entity.response.TeacherNew
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.mvp.model.api.SystemApi
import io.orange.exchange.utils.DialogUtils
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.GsonUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_follow_order.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.EventBus
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.j
import razerdp.widget.QuickPopup

class FollowActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Null until queryContractFollowInfo answers; the add and minus buttons then fall back to the
     * fixed limits 100 and 10.
     */
    private var maxAndMinLimit: MaxAndMinLimit? = null
    private var surePopup: QuickPopup? = null
    /**
     * Parsed from the intent in getIntentData; followStatus is flipped locally after each
     * successful follow request, and several places unwrap it with !!, so a null status throws.
     */
    private var teacherInfo: TeacherNew? = null
    private var orderData: String? = null
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: FollowApi
    private lateinit var requestHomeApi: SystemApi
    var clikcked = false
    // Follow amount as loaded from the server; compared on leaving to detect an edited amount
    var followText = ""
    private var followAccountId = ""
    private var followUserId = ""
    /**
     * Entries shown by showMultiplePopup; tapping an item copies that entry into tvCoin.
     */
    private var coinList: ArrayList<String> = ArrayList()
    /**
     * requestApi and requestHomeApi are lateinit, so any request issued before this assignment
     * throws UninitializedPropertyAccessException.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
        requestHomeApi = appComponent.repositoryManager().obtainRetrofitService(SystemApi::class.java)

    }


    companion object {
        /**
         * Despite the name, this key carries the whole teacher JSON that getIntentData parses.
         */
        private const val ACCOUNT_ID_EXTRA = "extra_intent_account_id"
        private const val USER_ID_EXTRA = "extra_intent_user_id"

        /**
         * orderData must be a TeacherNew JSON string; with a null activity nothing is started.
         */
        fun start(activity: FragmentActivity?, orderData: String) {
            val intent = Intent(activity, FollowActivity::class.java)
            intent.putExtra(ACCOUNT_ID_EXTRA, orderData)
            activity?.startActivity(intent)
        }
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_follow_order;
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Night mode and day mode each get their own status bar and amount text colour.
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black4_night), 0)
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black4), 0)
        }
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            tvFollowPrice.setTextColor(resources.getColor(R.color.white_3b_night))
        } else {
            tvFollowPrice.setTextColor(resources.getColor(R.color.white_3b))
        }
        FontUtils.setDinMedium(tvCoin, this)
        FontUtils.setDinMedium(tvFollowPrice, this)
        // After every text change the cursor is moved to the end of the amount field.
        DialogUtils.addTextChangedListener(tvFollowPrice, "ETH", object : DialogUtils.OnTextChangedListener {
                    override fun onTextChanged(it: String?) {
                        tvFollowPrice.setSelection(tvFollowPrice.text.toString().length)
                    }

                })
        toolbar_titlefollow.text = getString(R.string.follow_manager)
        // getIntentData has to run first, because requestMaxAndMinLimit reads
        // teacherInfo.teacherId; otherwise the id sent would be the string "null".
        getIntentData()
        requestMaxAndMinLimit()
        // Same decision as onBackPressed: only while following, after the amount has loaded and
        // the text differs from followText, is the new amount saved before leaving.
        ivNavigationsss.setOnClickListener {
            if (teacherInfo?.followStatus != null && teacherInfo?.followStatus!!) {
                if (followText != "") {
                    if (tvFollowPrice.text.toString() != followText) {
                        var followamout = tvFollowPrice.text.toString().trim()
                        val editamount = tvFollowPrice.text.toString().trim()
                        if (editamount.isEmpty()) {
                            ToastUtils.showShort(getString(R.string.input_followmoney))
                            // A blank amount shows a toast and keeps the screen open.
                            return@setOnClickListener
                        }
                        // finish is called only when the edit succeeds; on an error the
                        // rxErrorHandler reports it and the screen stays open.
                        requestApi.editFollowAmount(FollowAmoutVo(followamout, teacherInfo!!.teacherId))
                                .compose(RxUtils.applySchedulers(this))
                                .map(EmptyDataMessageFunction())
                                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                                    override fun onNext(t: String) {
                                        ToastUtils.showShort(t)
                                        finish()
                                    }
                                })
                    } else {
                        finish()
                    }

                } else {
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    private fun getIntentData() {
        val account = UserManager.getInstance().getAccount()
        followUserId = UserSharedPreferences.getInstance().getFollowAccountId(account)
        followAccountId = UserSharedPreferences.getInstance().getFollowUserId(account);
        this.orderData = intent.getStringExtra(ACCOUNT_ID_EXTRA);
        // The !! and the cast throw if the extra is missing or does not parse to a TeacherNew.
        teacherInfo = GsonUtils.getInstance().fromJsonToClass(orderData!!, TeacherNew::class.java) as TeacherNew;
        // updateStatus unwraps followStatus with !!, so the parsed JSON must contain it.
        updateStatus()
    }

    /**
     * Called only from the limits response, so the buttons stay inactive until that request
     * succeeds, and each call sets the listeners again.
     */
    private fun initWidget() {
        if (teacherInfo?.icon != null) {
            ImageViewUtil.loadAvatar(this, ivTeacherAvatar, teacherInfo?.icon!!)

        }
        if (!teacherInfo?.nickName.isNullOrEmpty()) {
            tvTeacherName!!.text = teacherInfo?.nickName
        }
        if (!teacherInfo?.resume.isNullOrEmpty()) {
            tvTeacherDesc!!.text = teacherInfo?.resume
        }

        // Steps down by 10 unless the current value is already at or below the minimum, e.g. min
        // 10 and 30 gives 20, while 10 only shows a toast.
        tvFollowMinus.setOnClickListener {
            val editamount = tvFollowPrice.text.toString()
            if (editamount.isNotEmpty()) {
                val curPrice = editamount.toDouble()
                var minAmount = 10
                if (maxAndMinLimit != null) {
                    // Uses the server minimum once limits have loaded; a null minAmountLimit there
                    // throws.
                    minAmount = maxAndMinLimit?.minAmountLimit!!
                }
                if (curPrice <= minAmount) {
                    ToastUtils.showShort(getString(R.string.follow_amount_min))
                    return@setOnClickListener
                }
                tvFollowPrice.setText(MoneyFormatter.getInstance().formatFourDecimalsPlain(curPrice - 10))
            }

        }
        // Steps up by 10 unless the current value is already at or above the maximum, e.g. max 100
        // and 50 gives 60, while 100 only shows a toast.
        tvFollowAdd.setOnClickListener {
            val editamount = tvFollowPrice.text.toString()
            if (editamount.isNotEmpty()) {
                val curPrice = editamount.toDouble()
                var maxAmount = 100
                if (maxAndMinLimit != null) {
                    maxAmount = maxAndMinLimit?.maxAmountLimit!!
                }
                if (curPrice >= maxAmount) {
                    ToastUtils.showShort(getString(R.string.follow_amount_max))
                    return@setOnClickListener
                }
                tvFollowPrice.setText(MoneyFormatter.getInstance().formatFourDecimalsPlain(10.0 + curPrice))
            }
        }
        tvFollowMinus1.setOnClickListener {

        }
        tvFollowAdd1.setOnClickListener {

        }
        // When already following, the confirmation popup runs first; otherwise the follow request
        // goes out right away.
        btnSure.setOnClickListener {
            if (teacherInfo?.followStatus!!) {
                showSurePopup()
            } else {
                requestFollowOrder()
            }
        }
        tvCoin.setOnClickListener {
        }
        rlTop.setOnClickListener {
        }

    }

    /**
     * The button reads follow_right_now when not following and follow_cancel when following.
     */
    private fun updateStatus() {
        val isFollowed = teacherInfo?.followStatus!!
        if (!isFollowed) {
            btnSure.text = getString(R.string.follow_right_now)
        } else {
            btnSure.text = getString(R.string.follow_cancel)

        }

    }

    /**
     * Builds a list popup anchored below tvCoin, as wide as tvCoin, filled from coinList.
     */
    private fun showMultiplePopup() {
        val mMultiplePopup = QuickPopupBuilder.a(this).a(R.layout.popup_mutiple)
                .a(j().d(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).h(tvCoin.width).f(tvCoin.width))
                .a(tvCoin)
        val recyclerView = mMultiplePopup?.d()?.findViewById<RecyclerView>(R.id.rvMultiple)
        recyclerView?.layoutManager = FixedLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val lAdapter = SimpleSelectAdapter()
        lAdapter.setOnItemClickListener { _, _, position ->
            tvCoin.text = coinList[position]
            mMultiplePopup?.b()
        }
        recyclerView?.adapter = lAdapter

        lAdapter.setNewData(coinList)
    }

    /**
     * Sends the amount text as typed together with the teacher id, and status "0" when currently
     * following or "1" when not.
     */
    private fun requestFollowOrder() {
        val amount = tvFollowPrice.text.toString()
        val followUserId = teacherInfo?.teacherId.toString()
        val isFollow = teacherInfo?.followStatus!!
        val followStatus = if (isFollow) {
            0
        } else {
            1
        }

        FollowOrderDtoNew(amount, followUserId, followStatus)
        requestApi.updateFollowStatus(tvFollowPrice.text.toString(), teacherInfo?.teacherId.toString(), if (teacherInfo?.followStatus!!) "0" else "1")
                .compose(RxUtils.applySchedulers(this))
                .map(EmptyDataMessageFunction())
                .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: String) {
                        ToastUtils.showShort(t)
                        // Flipping the local status makes the next tap send the opposite status,
                        // and the updated teacher JSON is posted on EventBus as FollowSuccess
                        // before the button label is refreshed.
                        teacherInfo?.followStatus = !teacherInfo?.followStatus!!
                        EventBus.getDefault().post(FollowSuccess(GsonUtils.getInstance().toJson2(teacherInfo!!)))
                        updateStatus()

                    }

                })
    }

    /**
     * Fetches the teacher's follow settings, shows the limits text and picks the starting amount
     * for the field.
     */
    private fun requestMaxAndMinLimit() {
        requestApi.queryContractFollowInfo(teacherId = teacherInfo?.teacherId.toString())
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
                .subscribe(object : ErrorHandleSubscriber<MaxAndMinLimit>(appComponent.rxErrorHandler()) {
                    override fun onNext(t: MaxAndMinLimit) {
                        // This raw value is immediately replaced below by the formatted one.
                        tvFollowPrice!!.setText(t.followAmount.toString())
                        maxAndMinLimit = t
                        tvFollowSpec.text = getString(R.string.follow_remind1, t.minAmountLimit, t.maxAmountLimit)
                        val followAmount = maxAndMinLimit?.followAmount
                        val minAmountLimit = maxAndMinLimit?.minAmountLimit
                        // The amount is raised to the minimum when the saved amount does not
                        // exceed it, e.g. min 20 and saved 10 gives 20, while min 10 and saved 50
                        // keeps 50; in the else branch a null followAmount throws.
                        if (minAmountLimit != null && followAmount != null && minAmountLimit >= followAmount) {
                            tvFollowPrice.setText(MoneyFormatter.getInstance().formatFourDecimalsPlain(minAmountLimit.toDouble()))
                        } else {
                            tvFollowPrice.setText(MoneyFormatter.getInstance().formatFourDecimalsPlain(followAmount!!))
                        }
                        // The baseline is the formatted text, and leaving compares strings
                        // exactly, so any textual difference counts as an edit.
                        followText = tvFollowPrice.text.toString()
                        // The listeners are wired only after the baseline exists, so the buttons
                        // never act on a field that has not loaded yet.
                        initWidget()
                    }

                })
    }

    /**
     * super is not called; the screen closes through finish, or stays open if the amount save
     * fails or the field is blank.
     */
    override fun onBackPressed() {
        if (teacherInfo?.followStatus != null && teacherInfo?.followStatus!!) {
            if (followText != "") {
                if (tvFollowPrice.text.toString() != followText) {
                    var followamout = tvFollowPrice.text.toString().trim()
                    val editamount = tvFollowPrice.text.toString().trim()
                    if (editamount.isEmpty()) {
                        ToastUtils.showShort(getString(R.string.input_followmoney))
                        return
                    }
                    requestApi.editFollowAmount(FollowAmoutVo(followamout, teacherInfo!!.teacherId))
                            .compose(RxUtils.applySchedulers(this))
                            .map(EmptyDataMessageFunction())
                            .subscribe(object : ErrorHandleSubscriber<String>(appComponent.rxErrorHandler()) {
                                override fun onNext(t: String) {
                                    ToastUtils.showShort(t)
                                    finish()
                                }
                            })
                } else {
                    finish()
                }

            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * A new centred confirmation popup is built on each call, and its message includes the teacher
     * name currently shown in tvTeacherName.
     */
    private fun showSurePopup() {
        surePopup = QuickPopupBuilder.a(this)
                .a(R.layout.popup_follow_unwind_new)
                .a(j().d(Gravity.CENTER).g(true))
                .c()
        surePopup?.d()?.findViewById<TextView>(R.id.tvSure)?.text = getString(R.string.sure1)
        surePopup?.d()?.findViewById<TextView>(R.id.tvCancel)?.text = getString(R.string.cancel)
        surePopup?.d()?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.remind)
        surePopup?.d()?.findViewById<TextView>(R.id.tvDesc)?.text = getString(R.string.cancel_follow_remind, tvTeacherName!!.text)
        // Confirming sends the follow request, whose status "0" unfollows because followStatus is
        // still true at that point.
        surePopup?.d()?.findViewById<TextView>(R.id.tvSure)?.setOnClickListener {
            requestFollowOrder()
            surePopup?.b()
        }
        surePopup?.d()?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            surePopup?.b()
        }
    }
}
