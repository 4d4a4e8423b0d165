/*
 * Builds the account tab: it inflates a layout, wires tap handlers that either send a logged-out
 * user to login or open the matching account screen, and fills the profile and security rows from
 * a UserInfo. Every row update goes through updateMineInfo, which gets its data from the cached
 * user in UserManager at setup, a fresh getUserInfo request on resume and on pull-to-refresh, and
 * loginSuccess events from the event bus. A loginOut event calls it with null to reset the rows.
 * The last user shown is kept in the userInfo field, and the certification and email handlers read
 * it. A separate power request fills tvMycal, and the refresh layout's background follows the
 * night-mode preference at setup, on login and on theme events.
 */
package io.orange.exchange.mvp.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.orange.exchange.R
import io.orange.exchange.app.ExchangeBaseFragment
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.entity.LoginOut
import io.orange.exchange.mvp.entity.response.PowerInfo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.mvp.ui.c2c.C2cTransActivity
import io.orange.exchange.mvp.ui.mine.BindEmailActivity
import io.orange.exchange.mvp.ui.mine.BindPhoneActivity
import io.orange.exchange.mvp.ui.mine.CalPowerActivity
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
import io.orange.exchange.utils.FontUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.MoneyFormatter
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.util.concurrent.TimeUnit
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber

/**
 * Fragment for the account tab, built on ExchangeBaseFragment with a plain IPresenter; all network
 * calls are made directly through MineApi instead of through a presenter.
 */
class MineFragment2 : ExchangeBaseFragment<IPresenter>() {

    companion object {
        /**
         * Returns a fresh fragment with no arguments Bundle, since all content comes from
         * UserManager and the API once the view exists.
         */
        fun newInstance(): MineFragment2 {
            return MineFragment2()
        }
    }

    /**
     * Kept so each request subscriber can pass the shared rxErrorHandler to ErrorHandleSubscriber;
     * lateinit, so requests must not start before setupFragmentComponent has run.
     */
    private lateinit var appComponent: AppComponent
    /**
     * Retrofit service used by requestUserInfo and requestPowerInfo; assigned once in
     * setupFragmentComponent.
     */
    private lateinit var requestApi: MineApi
    /**
     * Last non-null user given to updateMineInfo. A null call returns before the assignment, so
     * after logout this still holds the previous user; the click handlers check
     * UserManager.isLogin before they read it.
     */
    private var userInfo: UserInfo? = null

    /**
     * Left empty; nothing is pushed into this fragment through setData, and the screen refreshes
     * itself from UserManager and the requests.
     */
    override fun setData(data: Any?) {

    }


    /**
     * Dependency hook: it stores the component and obtains the MineApi service from its repository
     * manager, so both lateinit fields are ready before any request.
     */
    override fun setupFragmentComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi =
            appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanate: Bundle?,
    ): View {
        // attachToRoot is false because the view is returned to the fragment, not added to the
        // container here. initData calls requireView(), so it depends on this view already being
        // the fragment's view.
        val view = inflater.inflate(R.layout.activity_mine, container, false)
        return view
    }

    /**
     * subscribe on the RxBinding click streams returns Disposables that are not kept, which is why
     * the CheckResult lint warning is suppressed.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Each findViewById is followed by !!, so a layout missing any of these ids throws as soon
        // as initData runs.
        FontUtils.setDinMedium(requireView().findViewById<TextView>(R.id.phonenum)!!,
            requireContext())
        FontUtils.setDinMedium(requireView().findViewById<TextView>(R.id.tvUserinfo1)!!,
            requireContext())

        // Picks the night or day top colour from the stored preference; loginSuccess and
        // changeTheme repeat the same choice whenever either event arrives.
        if (UserSharedPreferences.instance.isNightVersion) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setBackgroundColor(resources.getColor(R.color.mineblacktop_night))
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setBackgroundColor(resources.getColor(R.color.mineblacktop))
        }

        // Runs before the click bindings below. It also paints the cached user through
        // updateMineInfo, so the rows are filled before any network reply comes back.
        setupListeners()
        requireView().findViewById<ImageView>(R.id.iv_mine_setting)!!.setOnClickListener {
            SettingActivity.start(requireActivity())
        }

        // Reacts only when the user is logged out or UserManager has no user yet; for a logged-in
        // user with data, a tap here does nothing.
        requireView().findViewById<TextView>(R.id.tvLoginorregist)!!.setOnClickListener {
            if (!UserManager.getInstance().isLogin || UserManager.getInstance().userInfo == null) {
                routeToLogin()
            }
        }
        // throttleFirst lets the first tap through and drops later taps for 500 ms. For example,
        // taps at 0, 200 and 600 ms open the screen twice, at 0 and at 600, which keeps a double
        // tap from stacking two activities.
        requireView().findViewById<TextView>(R.id.tvUserinfo)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    PersonInfoActivity.start(requireActivity())
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.rlInvent)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {

                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    InventActivityNew.start(requireActivity())
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.rlMycal)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    CalPowerActivity.start(requireActivity())
                }
            }

        // Unlike the other rows, this one also needs the userInfo field. A logged-in user whose
        // details have not been shown yet is silently ignored until updateMineInfo has stored a
        // user.
        requireView().findViewById<RelativeLayout>(R.id.rlCertification)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                    return@subscribe
                }
                if (userInfo == null) {
                    return@subscribe
                }
                IdentityActivity.start(requireActivity());
            }

        requireView().findViewById<RelativeLayout>(R.id.rlLoginPassword)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    ModifyPwdActivity.start(requireActivity());
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.rlTransPwd)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    TransPwdActivity.start(requireActivity())
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.rl_bindphone)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    BindPhoneActivity.start(requireActivity())
                }
            }

        // An already bound, non-empty email blocks navigation with a toast; only a null or empty
        // email opens BindEmailActivity.
        requireView().findViewById<RelativeLayout>(R.id.rl_mailbind)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    if (userInfo?.email != null && !userInfo?.email?.isEmpty()!!) {
                        ToastUtils.showShort(getString(R.string.email_cannot_modify))
                        return@subscribe
                    } else {
                        BindEmailActivity.start(requireActivity())
                    }
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.rlGooglebind)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    GoogleVertifyActivity.start(requireActivity())
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.rlSecurity)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    SecurityCenterActivity.launch(requireActivity())
                }
            }

        requireView().findViewById<RelativeLayout>(R.id.rlC2c)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                if (!UserManager.getInstance().isLogin) {
                    routeToLogin()
                } else {
                    C2cTransActivity.start(requireActivity())
                }
            }

        // The customer-service entry is the only row without a login check, so it opens for
        // logged-out users too.
        requireView().findViewById<RelativeLayout>(R.id.rl_kefu)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                CustomerServiceHelper.openService(requireActivity())
            }

    }

    /**
     * Event-bus subscriber for a posted UserInfo. It repaints every row with that user and then
     * reapplies the background for the current night-mode setting.
     */
    @Subscriber
    private fun loginSuccess(userInfo: UserInfo) {
        updateMineInfo(userInfo)
        if (UserSharedPreferences.instance.isNightVersion) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setBackgroundColor(resources.getColor(R.color.mineblacktop_night))
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setBackgroundColor(resources.getColor(R.color.mineblacktop))
        }


    }

    /**
     * A null argument gives the logged-out layout: the login prompt is shown, the rlLogin block is
     * hidden, the row texts are blanked and the no-login head image is set, and the method returns
     * without touching the userInfo field. A non-null user is stored first and then drives every
     * row below.
     */
    private fun updateMineInfo(userInfo: UserInfo?) {
        if (userInfo == null) {
            requireView().findViewById<TextView>(R.id.tvLoginorregist)!!.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlLogin)!!.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvRealName)!!.text = ""
            requireView().findViewById<TextView>(R.id.tvUserinfo)!!.text = ""
            requireView().findViewById<TextView>(R.id.tvTranpwd)!!.text = ""
            requireView().findViewById<TextView>(R.id.tvBindMail)!!.text = ""
            requireView().findViewById<TextView>(R.id.tvGoogleBind)!!.text = ""
            requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!.text = ""
            requireView().findViewById<TextView>(R.id.tvMycal)!!.text = ""
            requireView().findViewById<ImageView>(R.id.ivheadimg)!!
                .setImageResource(R.mipmap.iv_nologin_head1)
            return
        }
        requireView().findViewById<TextView>(R.id.tvLoginorregist)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rlLogin)!!.visibility = View.VISIBLE
        this.userInfo = userInfo


        // Maps the level string to the badge. KYC_LEVEL_2 shows KYC.1. KYC_LEVEL_3 shows KYC.2, or
        // KYC.3 when realNameState is 2. Any other value leaves whatever text tvRealName already
        // had.
        when (userInfo.kycLevel) {
            "KYC_LEVEL_1" -> {  //未认证
                requireView().findViewById<TextView>(R.id.tvRealName)!!
                    .setText(getString(R.string.not_verifyed_now))
                requireView().findViewById<TextView>(R.id.tvRealName)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.orange_8500))
            }
            "KYC_LEVEL_2" -> {
                requireView().findViewById<TextView>(R.id.tvRealName)!!.setText("KYC.1")
                requireView().findViewById<TextView>(R.id.tvRealName)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.orange_8500))
            }
            "KYC_LEVEL_3" -> {
                requireView().findViewById<TextView>(R.id.tvRealName)!!.setText("KYC.2")
                if (userInfo.realNameState == 2) {
                    requireView().findViewById<TextView>(R.id.tvRealName)!!.setText("KYC.3")
                }
                requireView().findViewById<TextView>(R.id.tvRealName)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.orange_8500))
            }
        }


        // An empty icon and the one fixed default avatar address both get a bundled image chosen
        // by the night preference. Only other addresses are loaded remotely through
        // ImageViewUtil.loadAvatar.
        if (userInfo?.icon.isNullOrEmpty()) {
            if (UserSharedPreferences.instance.isNightVersion) {
                requireView().findViewById<ImageView>(R.id.ivheadimg)!!
                    .setImageResource(R.mipmap.logined_whitever)
            } else {
                requireView().findViewById<ImageView>(R.id.ivheadimg)!!
                    .setImageResource(R.mipmap.logindefaut_night)
            }
        } else {
            if (userInfo?.icon!!.equals("https://static.app.example/static/avatar.png")) {
                if (UserSharedPreferences.instance.isNightVersion) {
                    requireView().findViewById<ImageView>(R.id.ivheadimg)!!
                        .setImageResource(R.mipmap.logined_whitever)
                } else {
                    requireView().findViewById<ImageView>(R.id.ivheadimg)!!
                        .setImageResource(R.mipmap.logindefaut_night)
                }
            } else {
                ImageViewUtil.loadAvatar(requireActivity(),
                    requireView().findViewById<ImageView>(R.id.ivheadimg)!!,
                    userInfo.icon!!)
            }
        }
        // Without a mobile number, the header shows the email instead, but only if it is
        // non-empty. If both are empty, phonenum and tvUserinfo1 keep their earlier text. userCode
        // is shown in preference to userId.
        if (userInfo.mobile.isNullOrEmpty()) {
            if (userInfo.email != null && !userInfo.email?.isEmpty()!!) {
                requireView().findViewById<TextView>(R.id.phonenum)!!.setText(userInfo.email)
                if (userInfo.userCode != null) {
                    requireView().findViewById<TextView>(R.id.tvUserinfo1)!!.text =
                        userInfo.userCode.toString()
                    // The divider depends on the shown code's length: userCode 12345 (five
                    // characters) shows ivlines1, while 123456 shows ivlines2. The same rule is
                    // repeated in the mobile branch below.
                    if (requireView().findViewById<TextView>(R.id.tvUserinfo1)!!.text.toString().length == 5) {
                        requireView().findViewById<ImageView>(R.id.ivlines1)!!.visibility =
                            View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.ivlines2)!!.visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.ivlines1)!!.visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.ivlines2)!!.visibility =
                            View.VISIBLE
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvUserinfo1)!!.text =
                        userInfo.userId.toString()
                }
            }
        } else {
            // mask the middle digits of longer phone numbers
            if (userInfo.mobile != null && userInfo.mobile!!.length > 7) {
                // replaceRange(3, 7) swaps indices 3 to 6 for four stars. For example, 13812345678
                // becomes 138****5678, and the eight-character 12345678 becomes 123****8. The
                // length check above keeps index 7 inside the string.
                requireView().findViewById<TextView>(R.id.phonenum)!!.text =
                    userInfo.mobile?.replaceRange(3, 7, "****").toString()
            } else {
                // Numbers of seven characters or fewer are shown unmasked.
                requireView().findViewById<TextView>(R.id.phonenum)!!.text =
                    userInfo.mobile
            }
            if (userInfo.userCode != null) {
                requireView().findViewById<TextView>(R.id.tvUserinfo1)!!.text =
                    userInfo.userCode.toString()
                if (requireView().findViewById<TextView>(R.id.tvUserinfo1)!!.text.toString().length == 5) {
                    requireView().findViewById<ImageView>(R.id.ivlines1)!!.visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivlines2)!!.visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.ivlines1)!!.visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.ivlines2)!!.visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvUserinfo1)!!.text =
                    userInfo.userId.toString()
            }
        }

        // The nickname row is made visible here, because the logged-out path only blanks its text.
        requireView().findViewById<TextView>(R.id.tvUserinfo)!!.setText(userInfo.nickName
            .toString())
        requireView().findViewById<TextView>(R.id.tvUserinfo)!!.visibility = View.VISIBLE


        // A null or false transPassState counts as not set and is shown in orange; only an
        // explicit true shows the had-setting text.
        if (!(this.userInfo?.transPassState!= null && this.userInfo?.transPassState!!)) {
            requireView().findViewById<TextView>(R.id.tvTranpwd)!!
                .setText(getString(R.string.not_setting))
            requireView().findViewById<TextView>(R.id.tvTranpwd)!!.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.orange_8500))
        } else {
            requireView().findViewById<TextView>(R.id.tvTranpwd)!!
                .setText(getString(R.string.had_setting))
            if (UserSharedPreferences.instance.isNightVersion) {
                requireView().findViewById<TextView>(R.id.tvTranpwd)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            } else {
                requireView().findViewById<TextView>(R.id.tvTranpwd)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            }
        }


        // Null and empty emails are both treated as unbound, which matches the rule the email
        // click handler uses.
        if (userInfo.email==null|| (userInfo.email!=null&&userInfo.email!!.isEmpty())) {
            requireView().findViewById<TextView>(R.id.tvBindMail)!!
                .setText(getString(R.string.had_not_bind))
            requireView().findViewById<TextView>(R.id.tvBindMail)!!.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.orange_8500))
        } else {
            requireView().findViewById<TextView>(R.id.tvBindMail)!!.setText(userInfo.email)
            FontUtils.setDinNextMedium(
                requireView().findViewById<TextView>(R.id.tvBindMail)!!,
                requireActivity())
            if (UserSharedPreferences.instance.isNightVersion) {
                requireView().findViewById<TextView>(R.id.tvBindMail)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            } else {
                requireView().findViewById<TextView>(R.id.tvBindMail)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            }
        }

        // A null googleSecretAuth counts as not bound.
        if (userInfo?.googleSecretAuth == true) {
            requireView().findViewById<TextView>(R.id.tvGoogleBind)!!
                .setText(getString(R.string.had_bind))
            if (UserSharedPreferences.instance.isNightVersion) {
                requireView().findViewById<TextView>(R.id.tvGoogleBind)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            } else {
                requireView().findViewById<TextView>(R.id.tvGoogleBind)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvGoogleBind)!!
                .setText(getString(R.string.had_not_bind))
            requireView().findViewById<TextView>(R.id.tvGoogleBind)!!.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.orange_8500))
        }

        // The phone row uses the same mask as the header: more than seven characters get stars at
        // indices 3 to 6, shorter numbers are shown as they are.
        if (userInfo.mobile.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!
                .setText(getString(R.string.not_setting))
            requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.orange_8500))
        } else {
            FontUtils.setDinMedium(
                requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!,
                requireActivity())
            if (userInfo.mobile != null && userInfo.mobile!!.length > 7) {
                requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!.text =
                    userInfo.mobile?.replaceRange(3, 7, "****").toString()
            } else {
                requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!.text =
                    userInfo.mobile
            }
            if (UserSharedPreferences.instance.isNightVersion) {
                requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            } else {
                requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!.setTextColor(
                    ContextCompat.getColor(requireActivity(), R.color.gray8_90_night))
            }
            FontUtils.setDinMedium(
                requireView().findViewById<TextView>(R.id.tvPhoneSetting)!!,
                requireContext())
        }

    }

    /**
     * Runs on every resume, so returning from any of the edit screens re-fetches both the user and
     * the power value; nothing is requested while logged out.
     */
    override fun onResume() {
        super.onResume()
        if (UserManager.getInstance().isLogin) {
            requestUserInfo()
            requestPowerInfo();
        }
    }

    /**
     * Fetches the current user. The response passes through ResponseDataFunction to yield the
     * UserInfo, and it is subscribed with the shared error handler. It is used by onResume and by
     * pull-to-refresh.
     */
    private fun requestUserInfo() {
        requestApi.getUserInfo()
            .compose(RxUtils.bindLifecycle(this, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                // The base handler deals with the error first. Then the refresh indicator is
                // stopped, so a failed pull-to-refresh does not keep spinning.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                        .finishRefresh()
                }

                // Stops the refresh, caches the user in UserManager, and saves the avatar and name
                // only when they are non-empty, so blank values never replace the stored ones.
                // Then it repaints the rows.
                override fun onNext(userInfo: UserInfo) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                        .finishRefresh()
                    UserManager.getInstance().userInfo = userInfo
                    if (!userInfo.icon.isNullOrEmpty()) {
                        UserSharedPreferences.instance.saveUserAvatar(userInfo.icon!!)
                    }
                    if (!userInfo.nickName.isNullOrEmpty()) {
                        UserSharedPreferences.instance.saveUserName(userInfo.nickName!!)
                    }

                    updateMineInfo(userInfo)
                }
            })
    }

    /**
     * Fills tvMycal. It overrides only onNext, so failures go to the default error handling. It is
     * called from onResume only, not from pull-to-refresh.
     */
    private fun requestPowerInfo() {
        requestApi.getPowerInfo()
            .compose(RxUtils.bindLifecycle(this, false))
            .map(ResponseDataFunction())
            .subscribe(object : ErrorHandleSubscriber<PowerInfo>(appComponent.rxErrorHandler()) {
                override fun onNext(powerInfo: PowerInfo) {

                    // A null amount shows 0.00; otherwise the amount is converted to Double and
                    // formatted by MoneyFormatter.
                    if (powerInfo.amount == null) {
                        requireView().findViewById<TextView>(R.id.tvMycal)!!.setText("0.00")
                    } else {
                        requireView().findViewById<TextView>(R.id.tvMycal)!!
                            .setText(MoneyFormatter
                                .formatFourDecimalsTruncated(powerInfo.amount!!.toDouble()))
                    }
                }
            })
    }

    /**
     * Paints the cached user, installs the pull-to-refresh listener and binds copying of the
     * displayed id. It is called once from initData, before the row click bindings.
     */
    @SuppressLint("CheckResult")
    private fun setupListeners() {
        // When logged in but UserManager has no user cached, updateMineInfo receives null and the
        // logged-out layout is shown until a request or event supplies one.
        if (UserManager.getInstance().isLogin) {
            val userInfo = UserManager.getInstance().userInfo
            updateMineInfo(userInfo)
        }

        // A pull re-requests only the user info, and requestUserInfo ends the refresh. When logged
        // out there is nothing to load, so the refresh is finished at once.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    if (UserManager.getInstance().isLogin) {
                        requestUserInfo()
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                            .finishRefresh()
                    }
                }
            })

        // Copies whatever tvUserinfo1 currently shows (userCode if present, otherwise userId) and
        // confirms with a toast, throttled like the other taps.
        requireView().findViewById<TextView>(R.id.tvUserinfo1)!!.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                ClipboardUtils.copyToClipboard(requireView().findViewById<TextView>(R.id.tvUserinfo1)!!
                    .getText().toString())
                ToastUtils.showShort(getString(R.string.copy_success))
            }

    }

    /**
     * Event-bus handler for logout. It resets the header views and then calls
     * updateMineInfo(null), which blanks the remaining rows; the userInfo field still keeps the
     * previous user.
     */
    @Subscriber
    private fun loginOut(loginOut: LoginOut) {
        requireView().findViewById<TextView>(R.id.tvRealName)!!.setText("")
        requireView().findViewById<TextView>(R.id.tvLoginorregist)!!.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.rlLogin)!!.visibility = View.GONE
        updateMineInfo(null)
    }

    /**
     * Repaints only the background. The row text colours chosen in updateMineInfo stay as they are
     * until the next call to it.
     */
    @Subscriber
    private fun changeTheme(loginOut: IsNightVersion) {//白天黑夜切换
        if (UserSharedPreferences.instance.isNightVersion) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setBackgroundColor(resources.getColor(R.color.mineblacktop_night))
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
                .setBackgroundColor(resources.getColor(R.color.mineblacktop))
        }
    }

}

/** MainActivity names this tab MineFragmentNew. */
typealias MineFragmentNew = MineFragment2
