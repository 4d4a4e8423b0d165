/*
 * Lets the user pick the app language: follow the system, Simplified Chinese, Traditional Chinese
 * or English. initData marks the current choice with a check icon and subscribes throttled click
 * handlers to each row. Each handler updates the icons and calls changeLanguage, which applies a
 * Locale through LocaleUtils to this activity and then to MyApplication.instance. It then restarts
 * MainActivity in a cleared task and finishes this screen. The saved choice lives in
 * SharedPrefUtils under the keys locale_language and locale_country, and the follow-system path
 * clears both keys here.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.MainActivity
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.MyApplication
import io.orange.exchange.utils.LocaleUtils
import io.orange.exchange.utils.SharedPrefUtils
import kotlinx.android.synthetic.main.activity_language.*
import java.util.Locale
import java.util.concurrent.TimeUnit

//语言切换界面
class LanguageActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Assigned in setupActivityComponent; being lateinit, reading it before that callback throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appComponent: AppComponent

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_language
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The title is set before the check below because that check compares its resolved text,
        // which comes from the active locale's resources.
        toolbar_title.text = getString(R.string.language_switching);

        // Only this language value decides between "a saved choice" and "follow system"; an empty
        // string means nothing was saved.
        val curr_language = SharedPrefUtils.getString("locale_language");
        val curr_country = SharedPrefUtils.getString("locale_country");

        //保存过语言时，按标题文字判断当前选中的语言
        if (curr_language.isNotEmpty()) {
            // Exact, case-sensitive match against the title text; any title matching neither
            // Chinese string falls through to the English marker.
            if (toolbar_title.text.toString().equals("语言切换")) {
                iv_cn.visibility = View.VISIBLE
                iv_tw.visibility = View.GONE
                iv_eng.visibility = View.GONE
                iv_folsys.visibility = View.GONE
            } else if (toolbar_title.text.toString().equals("語言切換")) {
                iv_cn.visibility = View.GONE
                iv_tw.visibility = View.VISIBLE
                iv_eng.visibility = View.GONE
                iv_folsys.visibility = View.GONE
            } else {
                iv_cn.visibility = View.GONE
                iv_tw.visibility = View.GONE
                iv_eng.visibility = View.VISIBLE
                iv_folsys.visibility = View.GONE
            }
        } else {
            //未保存语言时，显示跟随系统
            iv_cn.visibility = View.GONE
            iv_tw.visibility = View.GONE
            iv_eng.visibility = View.GONE
            iv_folsys.visibility = View.VISIBLE
        }

        //跟随系统
        rl_folsys.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                var intent = Intent()
                intent.putExtra(SELECTED_LANGUAGE, "");
                // Empty language and empty country are the only input that reaches the
                // follow-system branch of changeLanguage.
                changeLanguage("", "")
                iv_folsys.visibility = View.VISIBLE
                iv_cn.visibility = View.GONE
                iv_tw.visibility = View.GONE
                iv_eng.visibility = View.GONE
            }

        //切换简体
        rl_cn.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                var currrent_lan = "";
                var intent = Intent()
                currrent_lan = tvChinese.text.toString()
                intent.putExtra(SELECTED_LANGUAGE, currrent_lan);
                // The country "CN" alone selects Simplified Chinese in changeLanguage, whatever
                // the row's displayed text is.
                changeLanguage(tvChinese.text.toString(), "CN")
                iv_cn.visibility = View.VISIBLE
                iv_tw.visibility = View.GONE
                iv_eng.visibility = View.GONE
            }

        //切换繁体
        rl_tw.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                var intent = Intent()
                var currrent_lan = "";
                currrent_lan = tvEnglish.text.toString()
                intent.putExtra(SELECTED_LANGUAGE, currrent_lan);
                // The country "TW" selects Traditional Chinese in changeLanguage, independent of
                // the language text passed.
                changeLanguage(tvEnglish.text.toString(), "TW")
                iv_tw.visibility = View.VISIBLE
                iv_cn.visibility = View.GONE
                iv_eng.visibility = View.GONE
            }

        //切换英文
        rl_eng.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                var currrent_lan = "";
                var intent = Intent()
                currrent_lan = tvEnglish.text.toString()
                intent.putExtra(SELECTED_LANGUAGE, currrent_lan);
                // "English" matches neither CN nor TW, so changeLanguage takes its last branch and
                // applies Locale.ENGLISH.
                changeLanguage(tvEnglish.text.toString(), "English")
                iv_tw.visibility = View.GONE
                iv_cn.visibility = View.GONE
                iv_eng.visibility = View.VISIBLE
            }
    }


    /**
     * Maps a (language, country) pair to one of three fixed locales, applies it, then restarts the
     * app at MainActivity.
     */
    private fun changeLanguage(language: String, country: String) {

        //跟随系统
        if (TextUtils.isEmpty(language) && TextUtils.isEmpty(country)) {
            SharedPrefUtils.putString2("locale_language", "")
            SharedPrefUtils.putString2("locale_country", "")
            // Resources.getSystem() gives the device configuration rather than this app's possibly
            // overridden one. For example, zh-CN gives Simplified, zh-TW or zh-HK gives
            // Traditional, and fr-FR gives English.
            val newLoal = Resources.getSystem().configuration.locale
            var spCountryNew = newLoal.country
            var spSysLanguage = newLoal.language

            // Simplified requires both country CN and language zh; the TW/HK branch below tests
            // the country only, case-insensitively.
            if (spCountryNew.equals("CN", false) && spSysLanguage.equals("zh", false)) {//系统简体中文
                LocaleUtils.setAppLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.setAppLocale(MyApplication.instance, Locale.SIMPLIFIED_CHINESE, false)
            } else if (spCountryNew.equals("TW", false) || spCountryNew.equals(
                    "HK",
                    false
                )
            ) {//系统繁体中文 台湾，香港
                LocaleUtils.setAppLocale(this, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setAppLocale(MyApplication.instance, Locale.TRADITIONAL_CHINESE, false)
            } else {//默认英文，非TW,HK,CN
                //默认英文
                if (spSysLanguage.startsWith("en", ignoreCase = true)) {
                    LocaleUtils.setAppLocale(this, Locale.ENGLISH, false)
                    LocaleUtils.setAppLocale(MyApplication.instance, Locale.ENGLISH, false)
                } else {
                    LocaleUtils.setAppLocale(this, Locale.ENGLISH, false)
                    LocaleUtils.setAppLocale(MyApplication.instance, Locale.ENGLISH, false)
                }
            }

        } else {
            val locale = Locale(language, country)

            // An empty language with a non-empty country also lands here, so ("", "TW") yields
            // Simplified Chinese, because this test runs before the TW test.
            if (country.equals("CN", false) || language.isNotEmpty().not()) {
                //简体中文
                LocaleUtils.setAppLocale(this, Locale.SIMPLIFIED_CHINESE, true)
                LocaleUtils.setAppLocale(MyApplication.instance, Locale.SIMPLIFIED_CHINESE, true)
            } else if (country.equals("TW", false)) {//繁体中文
                LocaleUtils.setAppLocale(this, Locale.TRADITIONAL_CHINESE, true)
                LocaleUtils.setAppLocale(MyApplication.instance, Locale.TRADITIONAL_CHINESE, true)
            } else {//默认英文
                if (language.startsWith("en", ignoreCase = true)) {
                    LocaleUtils.setAppLocale(this, Locale.ENGLISH, true)
                    LocaleUtils.setAppLocale(MyApplication.instance, Locale.ENGLISH, true)
                } else {
                    LocaleUtils.setAppLocale(this, Locale.ENGLISH, true)
                    LocaleUtils.setAppLocale(MyApplication.instance, Locale.ENGLISH, true)
                }
            }
        }

        //跳转去首页
        val intentMainActivity = Intent(MyApplication.instance, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the existing activities, so MainActivity
        // starts alone under the newly applied locale; finish() then closes this screen.
        intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentMainActivity);
        finish()
    }

    companion object {
        /**
         * Request code passed to startActivityForResult in launch, so the caller can recognise
         * this screen's result in onActivityResult.
         */
        const val REQUEST_CODE = 1200

        //所选语言的 extra 键
        const val SELECTED_LANGUAGE = "selected_language"
        fun launch(activity: FragmentActivity?) {
            val intent = Intent(activity, LanguageActivity::class.java)
            activity?.startActivityForResult(intent, REQUEST_CODE)
        }
    }


}
