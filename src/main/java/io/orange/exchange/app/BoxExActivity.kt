/*
 * Base activity that applies the saved app locale to the context, styles the status bar from the
 * stored night-version flag, and routes users to one of two login screens. In onCreate,
 * immersionBar is built first, then initImmersionBar configures it, then light or dark status-bar
 * mode is chosen from the flag, and finally setStatusBar recolours the bar unless a subclass opts
 * out. An IsNightVersion event reruns the immersion setup and light/dark choice, but not the
 * colour step. It also shows a loading dialog that it creates on first use and reuses, shows toast
 * messages that are translated when the stored language is not Chinese, and reports resume and
 * pause to analytics.
 */
package io.orange.exchange.app

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.jaeger.library.StatusBarUtil
import com.jess.arms.base.BaseActivity
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import com.maning.imagebrowserlibrary.utils.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import io.orange.exchange.R
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.ui.mine.LockLoginActivity
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.utils.LocaleUtils
import io.orange.exchange.utils.MessageTranslator
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import org.simple.eventbus.Subscriber
import java.util.Locale

abstract class BoxExActivity<P : IPresenter?> : BaseActivity<P>(),IView {


    /**
     * Assigned in onCreate; calling initImmersionBar or changeTheme before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var immersionBar: ImmersionBar

    protected var isNeedhide=true  //是否需要隐藏余额
    protected var isNeedChecke=true  //是否需要显示 充币地址或者 交易po

    protected var isSetTitle=false //是否隐藏标题栏 默认显示


    internal var lockOpen =false
    /**
     * Created by the first showLoading call and reused after that, so there is never more than one
     * dialog per activity.
     */
    private var dialogLoading: LoadingDialog? = null
    override fun attachBaseContext(newBase: Context?) {
        // The locale-wrapped context must be attached before any resources are read, so it is
        // passed to super here instead of being applied later.
        super.attachBaseContext(LocaleUtils.attachBaseContext(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be assigned before initImmersionBar on the next line, which reads it.
        immersionBar = ImmersionBar.with(this)
        initImmersionBar()
        // Night version uses light mode and the day version uses dark mode; changeTheme repeats
        // the same mapping.
        if (UserSharedPreferences.newInstance().isNightVersion()) {

            StatusBarUtil.setLightMode(this)
        } else {

            StatusBarUtil.setDarkMode(this)
        }
        // A subclass that returns true skips only the colour step; the immersion setup and
        // light/dark mode above still run.
        if(!isForbidSystemBarSet()){
            setStatusBar()
        }
    }

    /**
     * 沉浸式禁用
     * 默认false
     * 例如聊天页面 需要设置键盘顶起内容 自己处理顶起逻辑，建议再添加上adjustResize,软键盘自动隐藏
     */
    protected open fun isForbidSystemBarSet(): Boolean {
        return false
    }

    override fun showLoading() {
        val dialog = dialogLoading ?: LoadingDialog(this).also { dialogLoading = it }

        // Guards against a second show() when showLoading is called again while the dialog is
        // already up.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun hideLoading() {
        // Does nothing if showLoading was never called, because the dialog does not exist yet.
        dialogLoading?.dismiss()
    }

    override fun showMessage(message: String) {
        // An empty message shows no toast at all.
        if (message.isEmpty()){
            return
        }
        val curSpLanguage =  SharedPrefUtils.getString("locale_language")
        // Changes the default toast maker, so every later default toast is centred as well.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER,0,0)
        // For example, "en" sends the message through MessageTranslator; null, empty or "zh" shows
        // it unchanged.
        if (!curSpLanguage.isNullOrEmpty() && curSpLanguage != "zh")
        {
            ToastUtils.showShort(MessageTranslator.translate(message))
        } else {
            ToastUtils.showShort(message)
        }
    }


    override fun onResume() {
        super.onResume()

        // Paired with MobclickAgent.onPause in onPause so each visible period is counted once.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    /**
     * The two branches differ only in dark-font alpha (1.0 for night, 0.2 for day) and the Flyme
     * font colour. Keyboard handling is turned off in both.
     */
    protected open fun initImmersionBar() {
        if (UserSharedPreferences.newInstance().isNightVersion()) {
            immersionBar.keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    .statusBarDarkFont(false, 1.0f)
                    .flymeOSStatusBarFontColor(R.color.black)
                    .init()
        } else {
            immersionBar.keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                    .statusBarDarkFont(false, 0.2f)
                    .flymeOSStatusBarFontColor(R.color.bgBlue)
                    .init()
        }

    }


    protected fun setStatusBar() {
        // In night version, setStatusTextShow then overwrites this colour with white, so black1f1
        // stays only in the day version.
        StatusBarUtil.setColor(this@BoxExActivity, ContextCompat.getColor(this@BoxExActivity, R.color.black1f1), 0)
        setStatusTextShow()
    }

    /**
     * 可选状态栏设置，部分页面不允许设置background 为white或者 请将此方法设置页面头部大背景为白!!!
     */
    protected fun setStatusBarOptional() {
        if (UserSharedPreferences.newInstance().isNightVersion()) {

            StatusBarUtil.setColor(this@BoxExActivity, ContextCompat.getColor(this@BoxExActivity, R.color.optinabg_night), 0)
        } else {

            StatusBarUtil.setColor(this@BoxExActivity, ContextCompat.getColor(this@BoxExActivity, R.color.optinabg), 0)
        }

    }


    /**
     * Has no day-version branch, so in the day version the caller's colour stays.
     */
    protected fun setStatusTextShow() {
        if (UserSharedPreferences.newInstance().isNightVersion()) {

            StatusBarUtil.setColor(this@BoxExActivity, ContextCompat.getColor(this@BoxExActivity, R.color.white), 0)
        }

    }

    protected fun setStatusBarOneF() {
        StatusBarUtil.setColor(this@BoxExActivity, ContextCompat.getColor(this@BoxExActivity, R.color.black1f1), 0)
        setStatusTextShow()
    }

    protected fun setStatusBarblack2() {
        StatusBarUtil.setColor(this@BoxExActivity, ContextCompat.getColor(this@BoxExActivity, R.color.black2), 0)
        setStatusTextShow()
    }

    protected fun setStatusTextShowMine() {
    }

    protected fun setNightMode() {
    }


    fun turnToLoginActivity() {

        // LockLoginActivity opens only when account, password and lock password are all non-empty.
        // Otherwise LoginActivity starts with false.
        val spLoginAccount = UserSharedPreferences.newInstance().getLoginAccount()
        val spLoginPwd = UserSharedPreferences.newInstance().getLoginPwd()
        val spLockPwd = UserSharedPreferences.newInstance().getLockPwd()

        //判断是否有手势密码
        if (spLoginAccount?.isNotEmpty()!! && spLoginPwd?.isNotEmpty()!! && !spLockPwd.isNullOrEmpty()) {
            LockLoginActivity.start(this)
        } else {
            LoginActivity.start(this, false)
        }
    }

    override fun getDelegate(): AppCompatDelegate {
        // Returns the skin library's delegate in place of the default AppCompat one, so the skin
        // library handles this activity's views.
        return SkinAppCompatDelegateImpl.get(this, this)
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * 初始化多国语言
     */
    private fun initLanguage() {

        // A stored language takes priority. With it, country CN gives simplified Chinese, TW gives
        // traditional Chinese, and any other country gives English. Each choice is applied to both
        // this activity and the application.
        val spLanguage =  SharedPrefUtils.getString("locale_language")
        val spCountry =  SharedPrefUtils.getString("locale_country")
        if (spLanguage.isNotEmpty()) { //有缓存标记读取设置
            val locale = Locale(spLanguage, spCountry)
            if (spCountry == "CN") {
                LocaleUtils.changeAppLanguage(this, Locale.SIMPLIFIED_CHINESE,false)
                LocaleUtils.changeAppLanguage(MyApplication.instance(), Locale.SIMPLIFIED_CHINESE,false)
            } else if (spCountry == "TW") {
                LocaleUtils.changeAppLanguage(this, Locale.TRADITIONAL_CHINESE,false)
                LocaleUtils.changeAppLanguage(MyApplication.instance(), Locale.TRADITIONAL_CHINESE,false)
            } else {
                LocaleUtils.changeAppLanguage(this, Locale.ENGLISH,false)
                LocaleUtils.changeAppLanguage(MyApplication.instance(), Locale.ENGLISH,false)
            }
        } else { //无标记按默认规则
            // Resources.getSystem() reports the device locale, not the locale this app has
            // overridden.
            val newLoal = Resources.getSystem().configuration.locale
            val spCountryNew = newLoal.country
            val spSysLanguage = newLoal.language
            // Simplified Chinese needs both country CN and language zh. TW alone gives traditional
            // Chinese, and every other device locale falls back to English.
            if (spCountryNew == "CN" && spSysLanguage == "zh") {
                LocaleUtils.changeAppLanguage(this, Locale.SIMPLIFIED_CHINESE,false)
                LocaleUtils.changeAppLanguage(MyApplication.instance(),Locale.SIMPLIFIED_CHINESE,false)
            } else if (spCountryNew == "TW") {
                LocaleUtils.changeAppLanguage(this, Locale.TRADITIONAL_CHINESE,false)
                LocaleUtils.changeAppLanguage(MyApplication.instance(),Locale.TRADITIONAL_CHINESE,false)
            } else {
                when {
                    spSysLanguage.startsWith("en", true) -> {
                        LocaleUtils.changeAppLanguage(this, Locale.ENGLISH,false)
                        LocaleUtils.changeAppLanguage(MyApplication.instance(), Locale.ENGLISH,false)
                    }
                    else -> {
                        LocaleUtils.changeAppLanguage(this, Locale.ENGLISH,false)
                        LocaleUtils.changeAppLanguage(MyApplication.instance(), Locale.ENGLISH,false)
                    }
                }
            }
        }
    }



    /**
     * Runs when an IsNightVersion event is delivered. The event object itself is not read; the
     * stored flag decides the style.
     */
    @Subscriber
    private fun changeTheme(loginOut: IsNightVersion) {
        this.initImmersionBar()
        if (UserSharedPreferences.newInstance().isNightVersion()) {

            StatusBarUtil.setLightMode(this)
        } else {

            StatusBarUtil.setDarkMode(this)
        }
    }

    /**
     * Inside the extension body, the call resolves to the private member, because members take
     * precedence over extensions. So it does not call itself.
     */
    companion object {
        /**
         * Lets subclasses call the private initLanguage() (CerifycationActivity, GoogleVertifyActivity)
         * while others keep their own private initLanguage() of the same name.
         */
        fun BoxExActivity<*>.initLanguage() = initLanguage()
    }
    // The names MainActivity calls these by.
    protected fun applyStatusBarStyle() = setStatusTextShow()

    protected fun applyMineStatusBarStyle() = setStatusTextShowMine()

    /**
     * Makes the same choice of login screen as turnToLoginActivity.
     */
    fun requireLoginPopup() = turnToLoginActivity()

}
