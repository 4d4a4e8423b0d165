/*
 * Sets up process-wide state at startup: a default SmartRefreshLayout header, a chain of
 * skin.support calls, static references to the application, the user manager, the UI locale and
 * Bugly crash reporting. attachBaseContext wraps the base context through LocaleUtils before
 * onCreate runs. initLanguage then picks Simplified Chinese, Traditional Chinese or English from
 * stored preferences or from the system locale. Memory callbacks shrink Glide's image cache. The
 * companion's lateinit fields are filled in onCreate, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
package io.orange.exchange.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.jess.arms.base.BaseApplication
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.mvp.ui.main.CustomSmartRefrushHead
import io.orange.exchange.utils.LocaleUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPrefUtils
import org.simple.eventbus.Subscriber
import java.util.Locale

/**
 * ================================================
 * 展示 [BaseApplication] 的用法
 * ================================================
 */
open class MyApplication : BaseApplication() {


    /**
     * UI_HIDDEN empties Glide's memory cache outright; every level, including that one, is then
     * also passed to Glide.trimMemory.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)

    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    /**
     * Each new SmartRefreshLayout without its own header gets a CustomSmartRefrushHead built from
     * the application, not from the layout's context.
     */
    override fun onCreate() {
        super.onCreate()
        //全局设置 Header

        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            return@setDefaultRefreshHeaderCreator CustomSmartRefrushHead(this)
        }


        skin.support.c_2.a(this).b(skin.support.app.b()).b(skin.support.design.c.a())
                .b(skin.support.constraint.c.a())
                .b(skin.support.app.c_2()).b(false).c(true).m()
        // Must be assigned before initLanguage, which passes app to LocaleUtils; reading the
        // lateinit before this line would throw.
        app = this
        application = this
        UserManager.getInstance().init(this)

        initLanguage()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)

    }


    /**
     * Differs from initLanguage: it falls back to the system locale when either stored value is
     * empty, and it treats HK like TW. With both values stored, it sets a locale only if
     * LocaleUtils reports none set yet. E.g. stored language en with an empty country follows the
     * system locale, so zh_CN yields Simplified Chinese.
     */
    private fun changeLanguage() {
        val spLanguage = SharedPrefUtils.getString(applicationContext, "locale_language")
        val spCountry = SharedPrefUtils.getString(applicationContext, "locale_country")
        if (TextUtils.isEmpty(spLanguage) || TextUtils.isEmpty(spCountry)) {
            val newLoal = Resources.getSystem().configuration.locale
            val spCountry = newLoal.country
             val spSysLanguage = newLoal.language
            if (spCountry == "CN" && spSysLanguage=="zh"){
                LocaleUtils.setLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.setLocale(app, Locale.SIMPLIFIED_CHINESE, false)
            }else if (spCountry == "TW"||spCountry=="HK") {
                LocaleUtils.setLocale(this, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setLocale(app, Locale.TRADITIONAL_CHINESE, false)
            } else if (spSysLanguage.contains("en",true)) {
                LocaleUtils.setLocale(this, Locale.ENGLISH, false)
                LocaleUtils.setLocale(app, Locale.ENGLISH, false)
            } else {
                LocaleUtils.setLocale(this, Locale.ENGLISH, false)
                LocaleUtils.setLocale(app, Locale.ENGLISH, false)
            }
        } else {
            if (!LocaleUtils.isLocaleSet(this)) {
                if (spCountry == "CN" || spLanguage.length == 0) {
                    LocaleUtils.setLocale(applicationContext, Locale.SIMPLIFIED_CHINESE, false)
                } else if (spCountry == "TW" || spCountry == "HK") {
                    LocaleUtils.setLocale(applicationContext, Locale.TRADITIONAL_CHINESE, false)
                } else {
                    LocaleUtils.setLocale(applicationContext, Locale.ENGLISH, false)
                }
            }
        }
    }


    /**
     * The stored language only decides between stored and system values. The stored country then
     * chooses: CN gives Simplified Chinese, TW gives Traditional Chinese, anything else gives
     * English. From the system locale, Simplified Chinese needs both CN and zh, so zh_HK or en_CN
     * give English.
     */
    private fun initLanguage() {
        val spLanguage = SharedPrefUtils.getString("locale_language")
        val spCountry = SharedPrefUtils.getString("locale_country")

        if (spLanguage.isNotEmpty()) {
            if (spCountry == "CN"){
                LocaleUtils.setLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.setLocale(app, Locale.SIMPLIFIED_CHINESE, false)
            }else if (spCountry == "TW" ) {
                LocaleUtils.setLocale(this, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setLocale(app, Locale.TRADITIONAL_CHINESE, false)
            } else {
                LocaleUtils.setLocale(this, Locale.ENGLISH, false)
                LocaleUtils.setLocale(app, Locale.ENGLISH, false)
            }
        } else {
            val newLoal = Resources.getSystem().configuration.locale
            val spCountry = newLoal.country
            val spSysLanguage = newLoal.language
            if (spCountry == "CN" && spSysLanguage=="zh"){
                LocaleUtils.setLocale(this, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.setLocale(app, Locale.SIMPLIFIED_CHINESE, false)
            }else if (spCountry == "TW") {
                LocaleUtils.setLocale(this, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setLocale(app, Locale.TRADITIONAL_CHINESE, false)
            } else if (spSysLanguage.contains("en",true)){
                LocaleUtils.setLocale(this, Locale.ENGLISH, false)
                LocaleUtils.setLocale(app, Locale.ENGLISH, false)
            }else{
                LocaleUtils.setLocale(this, Locale.ENGLISH, false)
                LocaleUtils.setLocale(app, Locale.ENGLISH, false)
            }

        }
    }

    /**
     * Scans the running processes for the one whose pid matches this process and returns its name,
     * or null when none matches.
     */
    private val myProcessName: String?
        private get() {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = am.runningAppProcesses
            for (process in info) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName
                }
            }
            return null
        }

    /**
     * Runs before onCreate, so the context the application is built on already passes through
     * LocaleUtils.wrapContext.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LocaleUtils.wrapContext(base))
    }

    /**
     * An IsNightVersion event registers the header creator again, so headers made afterwards are
     * new CustomSmartRefrushHead instances; the event's contents are not read.
     */
    @Subscriber
    private fun isNightVersion(isNight: IsNightVersion) {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            return@setDefaultRefreshHeaderCreator CustomSmartRefrushHead(this)
        }
    }

    companion object {
        /**
         * After onCreate both fields hold this same instance; GlobalHttpHandlerImpl reads
         * application for preference lookups.
         */
        lateinit var application:Application

        lateinit var app: Context
        val instance: Application get() = application
        fun instance(): Application = application
        /**
         * JvmName is needed because the instance property already compiles to a JVM getter named
         * getInstance.
         */
        @JvmName("obtainInstance") fun getInstance(): Application = application
        /**
         * Only returns app; no locale is changed here.
         */
        fun changeLanguage(): Context = app
    }
}
