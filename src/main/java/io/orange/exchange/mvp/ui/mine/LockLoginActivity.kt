/*
 * Unlocks a saved session with a gesture pattern. initData turns the stored pattern digits into a
 * list of cells, and each pattern drawn on lockView is compared cell by cell against that list. A
 * match calls login(), which sends the stored account and password through MineApi, saves the
 * returned user id and token, then fetches and caches the user profile before closing. Failures
 * reset the pattern view after a short delay, and the account-login button opens LoginActivity
 * instead. The FollowApi helpers chain token login, follow registration and real-account lookup,
 * storing follow user and account ids keyed by account or mobile.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ToastUtils
import com.flyco.systembar.SystemBarHelper
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.app.ResponseUnwrapFunction
import io.orange.exchange.customview.MsgCheckDialog
import io.orange.exchange.customview.lock.LockPatternView
import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.MsgSecurityData
import io.orange.exchange.mvp.entity.request.AccountInfoDto
import io.orange.exchange.mvp.entity.request.FollowRegisterDto
import io.orange.exchange.mvp.entity.request.LoginBean
import io.orange.exchange.mvp.entity.request.LoginTokenDto
import io.orange.exchange.mvp.entity.response.AccountInfo
import io.orange.exchange.mvp.entity.response.FollowRegister
import io.orange.exchange.mvp.entity.response.LoginToken
import io.orange.exchange.mvp.entity.response.LoginVo
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.FollowApi
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.DesUtil
import io.orange.exchange.utils.DeviceUtils
import io.orange.exchange.utils.ImageViewUtil
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.ToastUtils2
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_gesture_login.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.jetbrains.anko.doAsync
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.util.concurrent.TimeUnit

class LockLoginActivity : BoxExActivity<IPresenter>(){
    /**
     * Expected pattern built in initData from the stored password; while it is null,
     * patternComplete compares nothing.
     */
    private var cells: MutableList<LockPatternView.Cell>?=null
    private var type=0
    /**
     * Kept so a repeated showMsgCheckDialog call can dismiss the dialog that is still showing
     * before opening a new one.
     */
    private var msgCheckDialog: MsgCheckDialog?=null
    /**
     * Set in setupActivityComponent; every subscriber below takes its rxErrorHandler from here, so
     * no request may start before that callback has run.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var followOrderApi: FollowApi
    private lateinit var requestApi: MineApi

    /**
     * Stored gesture as a string of digits, one character per pattern cell.
     */
    private var password: String = ""
        get

    /**
     * Runs on every return to the foreground, so the status bar is made immersive with zero alpha
     * each time the screen becomes visible.
     */
    override fun onStart() {
        super.onStart()
        SystemBarHelper.immersiveStatusBar(this, 0f)
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an Activity.
         */
        fun start(context: Context?) {
            val intent = Intent(context, LockLoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        }
    }

    /**
     * Both Retrofit services come from the same repository manager; requestApi serves the main
     * login and followOrderApi serves the follow-account calls.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
        followOrderApi = appComponent.repositoryManager().obtainRetrofitService(FollowApi::class.java)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_gesture_login
    }
    /**
     * lockPwd!! throws if no gesture was ever saved. Each character is parsed as one Int, so
     * "0125" gives cells built with 0, 1, 2 and 5 as the last Cell argument, in that order. A
     * non-digit character throws NumberFormatException.
     */
    override fun initData(savedInstanceState: Bundle?) {
        isSetTitle = false
        password = UserSharedPreferences.instance.lockPwd!!
        initWidget()
        cells= ArrayList(password.length)
        for (i in password.indices) {
            val parseInt=(""+password[i]).toInt()
            cells?.add(lockView.Cell(0,0,0,0,parseInt))
        }
    }
    @SuppressLint("CheckResult")
    private fun initWidget() {
        // A cleared pattern returns the view to DEFAULT mode, and a finished pattern goes to
        // patternComplete for checking.
        lockView.setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternCleared() {
                lockView.clearPattern()
                lockView.pattern = LockPatternView.DisplayMode.DEFAULT
            }
            override fun onPatternDetected(cells: List<LockPatternView.Cell>) {
                patternComplete(cells)
            }
        })
        tvCancle.setOnClickListener {
            finish()
        }
        // The avatar is loaded only when it is non-empty; because of the !!, a null stored avatar
        // throws here instead of being skipped.
        val avatar = UserSharedPreferences.instance.userAvatar
        val name = UserSharedPreferences.instance.userName
        val account=UserSharedPreferences.instance.loginAccount
        if (avatar?.isNotEmpty()!!) {
            ImageViewUtil.loadAvatar(this, ivUserAvatar, avatar)
        }
        // The nickname view shows the stored login account.
        tvNickName.text=account
        // throttleFirst drops taps within 500 ms of the first one, so LoginActivity is not started
        // twice by a double tap.
        tvAccountLogin.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            LoginActivity.start(this, false)
            finish()
        }
    }
    /**
     * Type 8 matches the msgType that onGetSendMsgCodeData checks when the dialog's result comes
     * back over EventBus.
     */
    private fun showMsgCheckDialog() {
        msgCheckDialog?.let {
            if (it.isShowing) it.dismiss()
        }

        msgCheckDialog = MsgCheckDialog(8, this, this)
        msgCheckDialog?.show()
    }

    private fun clearCells() {

    }

    /**
     * A pattern of fewer than 4 cells shows the length tip and resets the mode. The comparison
     * with the stored cells then decides between login() and the error message; on error the
     * drawing clears after 500 ms.
     */
    private fun patternComplete(cells: List<LockPatternView.Cell>) {
        if (cells.size < 4) {
            lockView.pattern = LockPatternView.DisplayMode.DEFAULT
            tvMessage.text = ToastUtils2.getString2(R.string.gesturesPassThirdPartTip6)
        }
        if (this.cells!=null){
            val same=isSame(this.cells!!,cells)
            if (same){
                login()
            }else{
                lockView.pattern = LockPatternView.DisplayMode.DEFAULT
                lockView.clearPatternDelayed(500)
                tvMessage.text = ToastUtils2.getString2(R.string.Password_error)
            }
        }
    }

    /**
     * Order matters: [1,2,3,4] against [1,2,4,3] fails at index 2. Lists of different length fail
     * at once without a loop.
     */
    private fun isSame(cell1: List<LockPatternView.Cell>, cell2: List<LockPatternView.Cell>): Boolean {
        if (cell1.size != cell2.size) {
            return false
        }
        for (i in cell1.indices) {
            if (cell1[i].cellId != cell2[i].cellId) return false
        }
        return true
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Only a type-8 result that carries both a non-empty ticket and a non-empty randstr leaves the
     * drawn pattern in place. Every other event resets the pattern and clears it after 500 ms.
     */
    @Subscriber
    fun onGetSendMsgCodeData(data: MsgSecurityData) {
        if (data.msgType == 8){
           if (!data.ticket.isNullOrEmpty()&&!data.randstr.isNullOrEmpty()){
               return
           }
        }
        lockView.pattern = LockPatternView.DisplayMode.DEFAULT
        lockView.clearPatternDelayed(500)
    }

    /**
     * Account and password are read from preferences rather than typed, and the password is
     * encrypted with DesUtil before it is sent. account!! and src!! throw if either is null.
     */
    private fun login(){
        val account = UserSharedPreferences.instance.loginAccount
        val pwd = UserSharedPreferences.instance.loginPwd
        val src = DesUtil.encrypt(pwd, false)
        val uniqueId = DeviceUtils.getUniqueId(this)
        // The first map unwraps the LoginVo. The flatMap saves the user id and token before
        // fetchUserInfo is requested. The second map unwraps the UserInfo after
        // RxUtils.applySchedulers has set the threads.
        val login = requestApi.login(LoginBean(account!!,  src!!, uniqueId, "password", "","MOBILE"))
                .map(ResponseDataFunction())
                .flatMap(object : Function<LoginVo, Observable<BaseResponse<UserInfo>>> {
                    override fun apply(t: LoginVo): Observable<BaseResponse<UserInfo>> {
                        UserManager.instance.saveUserId(t.userId)
                        UserManager.instance.saveToken(t.token)
                        return requestApi.fetchUserInfo()
                    }
                })
                .compose(RxUtils.applySchedulers(this))
                .map(ResponseDataFunction())
        val subscribe = login
                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    // The profile is cached and posted on EventBus, the credentials are written
                    // again off the main thread, and the icon and nickname are saved only when
                    // non-empty so older stored values are not overwritten with blanks. The screen
                    // then closes.
                    override fun onNext(t: UserInfo) {
                        UserManager.instance.saveUserInfo(t)
                        EventBus.getDefault().post(t)
                        doAsync {
                            UserSharedPreferences.instance.saveLoginAccount(account)
                            UserSharedPreferences.instance.saveLoginPwd(pwd!!)
                        }
                        if (!t.icon.isNullOrEmpty()) {
                            UserSharedPreferences.instance.saveUserAvatar(t.icon!!)
                        }
                        if (!t.nickName.isNullOrEmpty()) {
                            UserSharedPreferences.instance.saveUserName(t.nickName!!)
                        }
                        setPushAlias(account)
                        ToastUtils.showShort(getString(R.string.login_success))
                        finish()
                    }

                    // super.onError passes the failure to the shared error handler, then the
                    // pattern is reset so the user can draw again.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        lockView.pattern = LockPatternView.DisplayMode.DEFAULT
                        lockView.clearPatternDelayed(500)
                    }
                })
    }

    private fun requestLoginToken(userInfo: UserInfo,account:String, pwd: String) {
        val mobile: String? = if (account.contains(".")||account.contains("@")){
            userInfo.mobile
        }else{
            account
        }
        if (mobile.isNullOrEmpty()){
            ToastUtils.showShort(getString(R.string.login_success))
            finish()
            return
        }
        val encrypt = DesUtil.encrypt(pwd, false)
        val selectedHttpServiceHost = UserSharedPreferences.instance.httpServiceLine
        val baseHost = "https://mobile-api.example/mobile/"
        // The client credentials and the last field come from whether the chosen service line, or
        // the default host when none is chosen, contains "sydev".
        val tokenDto = if (selectedHttpServiceHost.isNullOrEmpty()) {
            if (baseHost.contains("sydev")) {
                LoginTokenDto(mobile, "YOUR_DEV_CLIENT_ID", "YOUR_DEV_CLIENT_SECRET", "pwd", encrypt, "1234")
            } else {
                LoginTokenDto(mobile, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "pwd", encrypt, "4567")
            }
        } else {
            if (selectedHttpServiceHost.contains("sydev")) {
                LoginTokenDto(mobile, "YOUR_DEV_CLIENT_ID", "YOUR_DEV_CLIENT_SECRET", "pwd", encrypt, "1234")
            } else {
                LoginTokenDto(mobile, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "pwd", encrypt, "4567")
            }
        }
        val loginToken = followOrderApi.loginWithToken(tokenDto)
                .subscribeOn(Schedulers.io())
                .flatMap(object : Function<BaseResponse<LoginToken>, Observable<BaseResponse<ArrayList<AccountInfo>>>> {
                    override fun apply(t: BaseResponse<LoginToken>): Observable<BaseResponse<ArrayList<AccountInfo>>> {
                        return when {
                            // Response code "317" starts follow registration and emits nothing, so
                            // the onNext below never runs on that path and registration finishes
                            // the screen. Any other code stores the follow user id under account
                            // and queries the real accounts; t.data!! throws when data is null.
                            t.code.contentEquals("317") -> {
                                requestRegisterFollow(userInfo,mobile)
                                Observable.empty()
                            }
                            else -> {
                                UserSharedPreferences.instance.saveFollowUserId(account, t.data?.userId!!)
                                val dto = AccountInfoDto(t.data!!.userId)
                                return followOrderApi.queryRealAccounts(dto)
                            }
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(ResponseUnwrapFunction())

        val subscribe = loginToken.subscribe(object : ErrorHandleSubscriber<ArrayList<AccountInfo>>(appComponent.rxErrorHandler()) {
            // Only the first returned account is stored, keyed by mobile; an empty list still
            // reports success and closes.
            override fun onNext(t: ArrayList<AccountInfo>) {
                if (t.size > 0) {
                    UserSharedPreferences.instance.saveFollowAccountId(mobile, t[0].accountId)
                    UserSharedPreferences.instance.saveFollowAccountType(mobile, t[0].accountTransType)
                }
                ToastUtils.showShort(getString(R.string.login_success))
                finish()
            }
        })

    }

    /**
     * Unlike requestLoginToken, the token response is unwrapped before the flatMap, so the account
     * query runs only on an unwrapped LoginToken, and the follow user id is saved under the raw
     * account.
     */
    private fun requestAccountLogin(account:String, pwd: String?) {
        val encrypt = DesUtil.encrypt(pwd, false)
        val baseHost = "https://mobile-api.example/mobile/"
        val tokenDto = if (baseHost.contains("sydev")) {
            LoginTokenDto(account, "YOUR_DEV_CLIENT_ID", "YOUR_DEV_CLIENT_SECRET", "pwd", encrypt, "1234")
        } else {
            LoginTokenDto(account, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "pwd", encrypt, "4567")
        }
        val loginToken = followOrderApi.loginWithToken(tokenDto)
                .subscribeOn(Schedulers.io())
                .map(ResponseUnwrapFunction())
                .flatMap(object : Function<LoginToken, Observable<BaseResponse<ArrayList<AccountInfo>>>> {
                    override fun apply(t: LoginToken): Observable<BaseResponse<ArrayList<AccountInfo>>> {
                        UserSharedPreferences.instance.saveFollowUserId(account, t.userId)
                        val dto = AccountInfoDto(t.userId)
                        return followOrderApi.queryRealAccounts(dto)
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(ResponseUnwrapFunction())

        val subscribe = loginToken.subscribe(object : ErrorHandleSubscriber<ArrayList<AccountInfo>>(appComponent.rxErrorHandler()) {
            override fun onNext(t: ArrayList<AccountInfo>) {
                t.size
            }
        })
    }

    /**
     * The mobile is chosen as in requestLoginToken: phoneNum unless it contains "." or "@", else
     * userInfo.mobile!!, which throws when the profile has no mobile. An empty result reports
     * success and closes.
     */
    private fun requestRegisterFollow(userInfo: UserInfo,phoneNum:String) {
        val mobile=if (!phoneNum.contains(".")&&!phoneNum.contains("@")){
            phoneNum
        }else{
            userInfo.mobile!!
        }
        if (mobile.isEmpty()){
            ToastUtils.showShort(getString(R.string.login_success))
            finish()
            return
        }
        val dto = if ("https://mobile-api.example/mobile/".contains("sydev")){
            FollowRegisterDto(0,"b00001",phoneNum,"","C","1234")
        }else{
            FollowRegisterDto(0,"b00001",phoneNum,"","C","4567")
        }
        val subscribe = followOrderApi.registerFollow(dto)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(ResponseUnwrapFunction())

        subscribe.subscribe(object :ErrorHandleSubscriber<FollowRegister>(appComponent.rxErrorHandler()){
            override fun onNext(t: FollowRegister) {
                // The new follow user id is stored under phoneNum, and the account lookup then
                // stores results under mobile.
                UserSharedPreferences.instance.saveFollowUserId(phoneNum,t.userId)
                requestAccountInfo(mobile,t.userId)
            }
        })
    }

    /**
     * Finishes the registration path: stores the first account's id and type under mobile when the
     * list is non-empty, then reports success and closes.
     */
    private fun requestAccountInfo(mobile: String, userId: String) {
        val accountInfoDto = AccountInfoDto(userId)
        followOrderApi.queryRealAccounts(accountInfoDto)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(ResponseUnwrapFunction())
                .subscribe(object :ErrorHandleSubscriber<ArrayList<AccountInfo>>(appComponent.rxErrorHandler()){
                    override fun onNext(t: ArrayList<AccountInfo>) {
                        if (t.size>0){
                            UserSharedPreferences.instance.saveFollowAccountId(mobile,t[0].accountId)
                            UserSharedPreferences.instance.saveFollowAccountType(mobile,t[0].accountTransType)
                        }
                        ToastUtils.showShort(getString(R.string.login_success))
                        finish()
                    }
                })

    }

    private fun setPushAlias(phoneNum: String) {
    }

}
