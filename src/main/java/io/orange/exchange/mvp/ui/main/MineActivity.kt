/*
 * Renders the account page: profile header, KYC level, security-setting status and entry rows to
 * other screens. initData colours the screen and wires throttled click handlers, most of which
 * send a signed-out user to login first. initWidget draws the cached profile and hooks
 * pull-to-refresh. onResume and refresh call requestUserInfo, which saves the fetched profile and
 * passes it to updateMineInfo. Event-bus subscribers for login, logout and theme change re-render
 * the same views, and mUserInfo holds the last non-null profile drawn, which the certification and
 * email handlers read.
 */
package io.orange.exchange.mvp.ui.main

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.entity.LoginOut
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.ui.c2c.C2cTransActivity
import io.orange.exchange.mvp.ui.mine.BindEmailActivity
import io.orange.exchange.mvp.ui.mine.BindPhoneActivity
import io.orange.exchange.mvp.ui.mine.GoogleVertifyActivity
import io.orange.exchange.mvp.ui.mine.IdentityActivity
import io.orange.exchange.mvp.ui.mine.InventActivityNew
import io.orange.exchange.mvp.ui.mine.ModifyPwdActivity
import io.orange.exchange.mvp.ui.mine.PersonInfoActivity
import io.orange.exchange.mvp.ui.mine.SecurityCenterActivity
import io.orange.exchange.mvp.ui.mine.SettingActivity
import io.orange.exchange.mvp.ui.mine.TransPwdActivity
import io.orange.exchange.utils.ClipboardUtils
import io.orange.exchange.utils.CustomerServiceHelper
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_mine.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit

/**
 * The presenter type is IPresenter, and the network call is made directly through the MineApi
 * service built in setupActivityComponent.
 */
class MineActivity : BoxExActivity<IPresenter>() {
    companion object {
        /**
         * Opens this screen from any FragmentActivity with a plain Intent that carries no extras.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, MineActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Both lateinit fields are assigned in setupActivityComponent, and requestUserInfo reads both,
     * so it can only work after that call.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi

    /**
     * initData sets the status bar colour itself with StatusBarUtil.
     */
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Retrofit service used by requestUserInfo to fetch the profile.
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The alpha argument 0 makes the status bar take exactly the given colour, with no
        // translucent overlay.
        StatusBarUtil.setColor(this,ContextCompat.getColor(this,R.color.black1f1),0 )
        // Underlines the user-id text, which initWidget makes copy-on-tap; the assignment replaces
        // every other paint flag rather than adding to them.
        var paint = tvUserinfo1.paint
        paint.flags = Paint.UNDERLINE_TEXT_FLAG;

        // Background follows the stored night preference; changeTheme repeats the same choice when
        // the theme changes while this screen is open.
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            rootView.setBackgroundColor(resources.getColor(R.color.black211_white_night))
        } else {
            rootView.setBackgroundColor(resources.getColor(R.color.black211_white))
        }
        // initWidget runs before the click handlers are attached, so the cached profile is already
        // drawn when the rows become tappable.
        initWidget()
        iv_mine_setting.setOnClickListener {
            SettingActivity.start(this)
        }

        tvLoginorregist.setOnClickListener {
            // Goes to login only when signed out or when no profile is cached; otherwise a tap
            // does nothing.
            if (!UserManager.getInstance().isLogin() || UserManager.getInstance().getUserInfo() == null) {
                turnToLoginActivity()
            }
        }

        // throttleFirst passes only the first click in each 500 ms window, so taps at 0 ms and 300
        // ms open the screen once, and a tap at 600 ms opens it again.
        tvUserinfo.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                PersonInfoActivity.start(this)
        }
        rlInvent.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                InventActivityNew.start(this)
        }
        rlCertification.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else {
                // mUserInfo stays null until updateMineInfo draws a profile, so a tap before the
                // first load ends silently.
                if (mUserInfo == null)
                    return@subscribe
                IdentityActivity.start(this)
            }
        }
        rlLoginPassword.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                ModifyPwdActivity.start(this)
        }

        rlTransPwd.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                TransPwdActivity.start(this)
        }
        rl_bindphone.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                BindPhoneActivity.start(this)
        }
        rl_mailbind.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else {
                // An email can be bound only while none is set; once one exists, the row shows a
                // toast instead.
                if (mUserInfo?.email.isNullOrEmpty()) {
                    BindEmailActivity.start(this)
                } else {
                    ToastUtils.showShort(getString(R.string.email_cannot_modify))
                }
            }
        }
        rlGooglebind.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                GoogleVertifyActivity.start(this)
        }
        rlSecurity.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                SecurityCenterActivity.launch(this)
        }
        rlC2c.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (!UserManager.getInstance().isLogin()) {
                turnToLoginActivity()
            } else
                C2cTransActivity.start(this)
        }
        // Customer service opens without any login check.
        rl_kefu.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            CustomerServiceHelper.start(this@MineActivity)
        }
    }


    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_mine
    }

    /**
     * Event-bus delivery of the profile after login; it takes the same render path as a network
     * refresh.
     */
    @Subscriber
    private fun loginSuccess(userInfo: UserInfo) {
        updateMineInfo(userInfo)

    }

    /**
     * A null profile restores the signed-out layout: the login prompt shows, the default head
     * image returns and every status text is emptied. A non-null profile fills every row and is
     * kept in mUserInfo.
     */
    private fun updateMineInfo(userInfo: UserInfo?) {
        if (userInfo == null) {
            tvLoginorregist.visibility = View.VISIBLE
            rlLogin.visibility = View.GONE
            tvRealName.text = ""
            ivheadimg.setImageResource(R.mipmap.iv_nologin_head1)
            tvUserinfo.text = ""
            tvTranpwd.text = ""
            tvBindMail.text = ""
            tvGoogleBind.text = ""
            tvPhoneSetting.text = ""
        } else {
            tvLoginorregist.visibility = View.GONE
            rlLogin.visibility = View.VISIBLE
            mUserInfo = userInfo

            // Maps the KYC string to a label: level 1 shows not-verified in the fall colour; level
            // 2 shows KYC.1; level 3 shows KYC.2, or KYC.3 when realNameState is 2. Any other
            // value leaves the previous text and colour.
            when (userInfo.kycLevel) {
                "KYC_LEVEL_1" -> {
                    tvRealName.text = getString(R.string.not_verifyed_now)
                    tvRealName.setTextColor(ContextCompat.getColor(this, R.color.fall))
                }
                "KYC_LEVEL_2" -> {
                    tvRealName.text = "KYC.1"
                    tvRealName.setTextColor(ContextCompat.getColor(this, R.color.rise))
                }
                "KYC_LEVEL_3" -> {
                    tvRealName.text = "KYC.2"
                    if (userInfo.realNameState == 2)
                        tvRealName.text = "KYC.3"
                    tvRealName.setTextColor(ContextCompat.getColor(this, R.color.rise))
                }
            }

            // With an empty or null icon URL, the default head image is drawn, so an earlier
            // avatar is not left on screen.
            val mHeadIcon = userInfo.icon

            if (!mHeadIcon.isNullOrEmpty()) {
                ImageViewUtil.loadAvatar(this, ivheadimg, mHeadIcon)
            } else {
                ivheadimg.setImageResource(R.mipmap.iv_nologin_head1)
            }

            // The mobile number takes precedence over email as the header text. Numbers longer
            // than 7 chars have indices 3 to 6 masked, e.g. "12345678901" becomes "123****8901";
            // shorter numbers are shown whole.
            if (!mUserInfo?.mobile.isNullOrEmpty()) {
                tvUserinfo.text =
                    if (mUserInfo?.mobile != null && mUserInfo?.mobile!!.length > 7) {
                        mUserInfo?.mobile!!.replaceRange(3, 7, "****").toString()
                    } else {
                        mUserInfo?.mobile
                    }
                // If the profile has neither mobile nor email, tvUserinfo and tvUserinfo1 keep
                // whatever text they had before.
                tvUserinfo1.text = mUserInfo?.userId.toString()
            } else if (!mUserInfo?.email.isNullOrEmpty()) {
                tvUserinfo.text = mUserInfo?.email
                tvUserinfo1.text = mUserInfo?.userId.toString()
            }
            // A non-empty nickname replaces the mobile or email text set just above.
            if (!mUserInfo?.nickName.isNullOrEmpty()) {
                tvUserinfo.text = mUserInfo?.nickName
            }
            tvUserinfo.visibility = View.VISIBLE

            // Only an explicit true counts as set; false or null shows not-set in the fall colour.
            tvTranpwd.text =
                if (mUserInfo?.transPassState != null && mUserInfo?.transPassState == true) {
                    tvTranpwd.setTextColor(ContextCompat.getColor(this, R.color.rise))
                    getString(R.string.had_setting)
                } else {
                    tvTranpwd.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    getString(R.string.not_setting)
                }

            // A bound email is shown in full here, unmasked, in the rise colour.
            tvBindMail.text =
                if (mUserInfo?.email != null && !mUserInfo?.email.isNullOrEmpty()) {
                    tvBindMail.setTextColor(ContextCompat.getColor(this, R.color.rise))
                    mUserInfo?.email
                } else {
                    tvBindMail.setTextColor(ContextCompat.getColor(this, R.color.fall))
                    getString(R.string.not_setting)
                }

            // A null googleSecretAuth counts as not bound.
            if (mUserInfo?.googleSecretAuth == true) {
                tvGoogleBind.text = getString(R.string.had_bind)
                tvGoogleBind.setTextColor(ContextCompat.getColor(this, R.color.rise))
            } else {
                tvGoogleBind.text = getString(R.string.had_not_bind)
                tvGoogleBind.setTextColor(ContextCompat.getColor(this, R.color.fall))
            }


            // Uses the same masking rule as the header. The number's colour depends on the night
            // preference, so a later theme change does not recolour it until the next render.
            if (!mUserInfo?.mobile.isNullOrEmpty()) {
                tvPhoneSetting.text =
                    if (mUserInfo?.mobile != null && mUserInfo?.mobile!!.length > 7) {
                        mUserInfo?.mobile!!.replaceRange(3, 7, "****").toString()
                    } else {
                        mUserInfo?.mobile
                    }
                if (UserSharedPreferences.getInstance().isNightVersion()) {
                    tvPhoneSetting.setTextColor(ContextCompat.getColor(this, R.color.bindphone_gray_night))
                } else {
                    tvPhoneSetting.setTextColor(ContextCompat.getColor(this, R.color.bindphone_gray))
                }
            } else {
                tvPhoneSetting.text = getString(R.string.not_setting)
                tvPhoneSetting.setTextColor(ContextCompat.getColor(this, R.color.fall))
            }
        }
    }


    /**
     * Refetches on every return to the foreground while logged in, so changes made in the settings
     * screens appear on return.
     */
    override fun onResume() {
        super.onResume()
        if (UserManager.getInstance().isLogin()) {
            requestUserInfo()
        }

    }

    /**
     * Set only by updateMineInfo with a non-null profile; the click handlers read it to decide
     * certification and email actions.
     */
    private var mUserInfo: UserInfo? = null

    /**
     * The request is bound to this activity's lifecycle and unwrapped by ResponseDataFunction,
     * with errors reported through the app's rxErrorHandler. On success the refresh spinner stops,
     * the profile is cached in UserManager, and the avatar and nickname are stored only when
     * non-empty, so blank values never overwrite saved ones. The profile is then rendered.
     */
    private fun requestUserInfo() {
        requestApi.userInfo
            .compose(RxUtils.bindLifecycle(this, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(userInfo: UserInfo) {
                    refreshLayout.finishRefresh()
                    UserManager.getInstance().saveUserInfo(userInfo)
                    userInfo.icon?.let {
                        if (!it.isNullOrEmpty())
                            UserSharedPreferences.getInstance().saveUserAvatar(it)
                    }
                    userInfo.nickName?.let {
                        if (!it.isNullOrEmpty())
                            UserSharedPreferences.getInstance().saveUserName(it)
                    }
                    updateMineInfo(userInfo)
                }

                // Stops the spinner on failure too, otherwise a failed pull-to-refresh would keep
                // spinning.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    refreshLayout.finishRefresh()
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        // Draws the cached profile at once; the network result from onResume replaces it later.
        if (UserManager.getInstance().isLogin()) {
            updateMineInfo(UserManager.getInstance().getUserInfo())
        }
        // When signed out, a pull only ends the refresh, since there is no profile to fetch.
        refreshLayout.setOnRefreshListener {
            if (UserManager.getInstance().isLogin()) {
                requestUserInfo()
            } else
                refreshLayout.finishRefresh()
        }

        // Copies the shown user id, which comes from mUserInfo.userId, to the clipboard and
        // confirms with a toast.
        tvUserinfo1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            ClipboardUtils.copyText(tvUserinfo1.text.toString())
            ToastUtils.showShort(getString(R.string.copy_success))
        }

    }

    /**
     * On logout, updateMineInfo(null) resets the rest of the texts and the head image.
     */
    @Subscriber
    private fun loginOut(loginOut: LoginOut) {
        //清除个人信息
        tvRealName.text = ""
        tvLoginorregist.visibility = View.VISIBLE
        rlLogin.visibility = View.GONE
        updateMineInfo(null)
    }

    /**
     * Only the root background is recoloured here; text colours that depend on the night
     * preference change on the next updateMineInfo.
     */
    @Subscriber
    private fun changeTheme(loginOut: IsNightVersion) {
        if (UserSharedPreferences.getInstance().isNightVersion()) {
            rootView.setBackgroundColor(resources.getColor(R.color.black211_white_night))
        } else {
            rootView.setBackgroundColor(resources.getColor(R.color.black211_white))
        }
    }
}
