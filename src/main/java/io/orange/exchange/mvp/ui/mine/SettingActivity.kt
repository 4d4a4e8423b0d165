/*
 * Settings screen that shows the current language, customer-service line, day/night label and app
 * version, and sends row taps to the version check, theme, language, service-line and logout
 * flows. setupActivityComponent stores the AppComponent and MineApi, and initData and loginOut
 * later read both. A language pick comes back through onActivityResult. That calls changeLanguage,
 * which applies the locale to this activity and to the context from
 * MyApplication.changeLanguage(), then restarts MainActivity in a cleared task with a new
 * SettingActivity on top. The old instance then finishes itself. A successful logout request hands
 * off to LogoutHelper and closes the screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.EmptyDataMessageFunction
import io.orange.exchange.app.LogoutHelper
import io.orange.exchange.app.MyApplication
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.entity.request.CheckAccountVo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.LocaleUtils
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.orange.exchange.utils.VersionCheckUtil
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_setting.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import org.simple.eventbus.Subscriber
import java.util.Locale
import java.util.concurrent.TimeUnit

class SettingActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Both lateinit fields are assigned only in setupActivityComponent, so reading them before
     * that call throws UninitializedPropertyAccessException.
     */
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi

    companion object {
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, SettingActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        // Retrofit service used by loginOut for the logout request.
        this.requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        // Layout resource id for this screen, handed back to the base activity.
        return R.layout.activity_setting
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        toolbar_title.text = getString(R.string.setting)
        // When both stored locale keys are empty, no explicit language has been chosen, and the
        // row reads "follow system".
        val spLan = SharedPrefUtils.getString("locale_language")
        if (spLan.isNullOrEmpty() && SharedPrefUtils.getString("locale_country").isNullOrEmpty()) {
            tvVersionCode1.text = resources.getString(R.string.follow_sys)
        } else {
            // The language label is inferred from the already localized R.string.setting title:
            // "设置" gives Simplified, "設置" gives Traditional, and any other text gives English.
            if (toolbar_title.text == "设置") {
                tvVersionCode1.text = "简体中文"
            } else if (toolbar_title.text == "設置") {
                tvVersionCode1.text = "繁體中文"
            } else {
                tvVersionCode1.text = "English"
            }
        }
        // Service-line label is "S0" followed by the stored position, e.g. position 2 shows "S02".
        tv_sevicename.text = "S0" + UserSharedPreferences.getInstance().servicePosition
        //日夜模式
        if (UserSharedPreferences.getInstance().isNightVersion) {
            // The row offers the opposite mode: in night mode it shows the day-mode label,
            // otherwise the night-mode label.
            tvVersionCode.text = getString(R.string.mine_day_mode)
        } else {
            tvVersionCode.text = getString(R.string.night_mode)
        }
        tvVersionCode11.text = " V" + AppUtils.getAppVersionName()
        // throttleFirst passes the first click and drops any further clicks within the next 500
        // ms, so a double tap starts the flow only once.
        llVersion.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    //check
                    VersionCheckUtil.getInstance().checkVersionUpdate(this@SettingActivity, this@SettingActivity, true, true)
                }

        //日夜模式，弹窗
        llVersion1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe { ThemeModeActivity.start(this@SettingActivity) }

        llLanguage.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe { LanguageActivity.launch(this@SettingActivity) }

        //退出登录
        btnLoginOut.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    loginOut()
                }

        //客服线路
        llLanguage1.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    SelectedServiceLineActivity.start(this@SettingActivity)
                }
        // The logout button is visible only when the user is logged in and a current user object
        // exists.
        if (UserManager.getInstance().isLogin && UserManager.getInstance().currentUser != null) {
            btnLoginOut.visibility = View.VISIBLE
        } else {
            btnLoginOut.visibility = View.GONE
        }
    }

    override fun onResume() {
        // The day/night label is refreshed here as well as in initData, so it shows a mode changed
        // on another screen, such as ThemeModeActivity, while this one was in the background.
        super.onResume()
        //日夜模式
        if (UserSharedPreferences.getInstance().isNightVersion) {
            tvVersionCode.text = getString(R.string.mine_day_mode)
        } else {
            tvVersionCode.text = getString(R.string.night_mode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from LanguageActivity's request code is treated as a language choice;
        // an empty or missing extra shows a data-error toast and changes nothing.
        if (requestCode == LanguageActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val selectedLanguage = data?.getStringExtra(LanguageActivity.SELECTED_LANGUAGE)
            if (selectedLanguage.isNullOrEmpty()) {
                ToastUtils.showShort(getString(R.string.data_error))
                return
            }
            // 根据选择的语言进行相应的处理
            if (selectedLanguage.contains("中文")) {
                // 处理简体中文
                changeLanguage("zh", "CN")
                tvVersionCode1.text = "简体中文"
            } else if (selectedLanguage.contains("TW")) {
                // 处理繁体中文
                changeLanguage("zh", "TW")
                tvVersionCode1.text = "繁體中文"
            } else if (selectedLanguage.contains("en", true)) {
                // ("English", "English") reaches changeLanguage's explicit branch, where the
                // country is neither "CN" nor "TW", so Locale.ENGLISH is applied.
                changeLanguage("English", "English")
                tvVersionCode1.text = "English"
            } else {
                changeLanguage("", "")
                tvVersionCode1.text = resources.getString(R.string.follow_sys)
            }
            // changeLanguage has already started a new MainActivity task and a new
            // SettingActivity, so this instance finishes and the flag is saved afterwards.
            finish()
            UserSharedPreferences.getInstance().saveIsHideWelcome(true)
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other RESULT_OK, whatever its request code, is taken as a possible service-line
            // change and rereads the stored position.
            tv_sevicename.text = "S0" + UserSharedPreferences.getInstance().servicePosition
        }
    }


    private fun changeLanguage(language: String?, country: String?) {
        var newLoal: Locale?
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            // Empty language and country mean "follow system": the stored keys are cleared, and
            // the locale comes from the system configuration rather than the app's own.
            SharedPrefUtils.putString2("locale_language", "")
            SharedPrefUtils.putString2("locale_country", "")
            newLoal = Resources.getSystem().configuration.locale
            val spCountryNew = newLoal.country
            val spSysLanguage = newLoal.language
            // System zh/CN maps to Simplified Chinese. Country TW or HK maps to Traditional
            // regardless of language. Everything else, including non-English system languages,
            // maps to English, e.g. fr/FR gives English.
            if (spCountryNew == "CN" && spSysLanguage == "zh") {
                // Each locale is applied twice, to this activity and to the context returned by
                // MyApplication.changeLanguage(). The follow-system path passes false as the third
                // argument, while an explicit choice passes true.
                LocaleUtils.setLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.setLocale(MyApplication.changeLanguage(), Locale.SIMPLIFIED_CHINESE, false)
            } else if (spCountryNew == "TW" ||spCountryNew == "HK") {
                LocaleUtils.setLocale(this, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setLocale(MyApplication.changeLanguage(), Locale.TRADITIONAL_CHINESE, false)
            } else {
                // 根据系统文件判断，其他都只判断为英文
                if (spSysLanguage.contains("en", true)) {
                    LocaleUtils.setLocale(this, Locale.ENGLISH, false)
                    LocaleUtils.setLocale(MyApplication.changeLanguage(), Locale.ENGLISH, false)
                } else {
                    LocaleUtils.setLocale(this, Locale.ENGLISH, false)
                    LocaleUtils.setLocale(MyApplication.changeLanguage(), Locale.ENGLISH, false)
                }
            }
        } else {
            newLoal = Locale(language, country)
            // An explicit pick with country "TW" gives Traditional, and any other non-"CN" country
            // with a non-empty language gives English. Country "CN" or an empty language gives
            // Simplified, e.g. ("zh", "CN").
            if (country != "CN" && !language.isNullOrEmpty()) {
                if (country == "TW") {
                    LocaleUtils.setLocale(this, Locale.TRADITIONAL_CHINESE, true)
                    LocaleUtils.setLocale(MyApplication.changeLanguage(), Locale.TRADITIONAL_CHINESE, true)
                } else {
                    LocaleUtils.setLocale(this, Locale.ENGLISH, true)
                    LocaleUtils.setLocale(MyApplication.changeLanguage(), Locale.ENGLISH, true)
                }
            } else {
                LocaleUtils.setLocale(this, Locale.SIMPLIFIED_CHINESE, true)
                LocaleUtils.setLocale(MyApplication.changeLanguage(), Locale.SIMPLIFIED_CHINESE, true)
            }
        }
        val intentMainActivity = Intent(MyApplication.changeLanguage(), MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes the existing back stack, so MainActivity is rebuilt
        // under the new locale. The SettingActivity started next is placed on top of it.
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intentMainActivity)
        val intent = Intent(MyApplication.changeLanguage(), SettingActivity::class.java)
        startActivity(intent)
    }

    /**
     * org.simple.eventbus calls this for each posted IsNightVersion event once the activity is
     * registered, and reapplies the status bar for the new theme.
     */
    @Subscriber
    private fun changeTheme(loginOut: IsNightVersion) {
        setStatusBar()

    }


    private fun loginOut() {
        // The logout request sends a CheckAccountVo whose three fields are empty strings.
        // EmptyDataMessageFunction turns the response into a String before onNext.
        val observable: Observable<String> = requestApi.logout(CheckAccountVo("", "", ""))
                .compose(RxUtils.applySchedulers(this@SettingActivity, false))
                .map(EmptyDataMessageFunction())
        val rxErrorHandler = appComponent.rxErrorHandler()
        observable
                .subscribe(object : ErrorHandleSubscriber<String>(rxErrorHandler) {
                    // Local session cleanup and closing the screen happen only after the server
                    // call succeeds. Failures go to the app's RxErrorHandler, and the user stays
                    // logged in on this screen.
                    override fun onNext(homeData: String) {
                        LogoutHelper.logout(this@SettingActivity)
                        finish()
                    }
                })
    }
}
