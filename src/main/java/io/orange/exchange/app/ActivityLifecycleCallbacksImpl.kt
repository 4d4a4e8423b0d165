/*
 * Logs every activity lifecycle event with Timber and, when each activity starts, sets up its
 * screen and applies the app's language. On the first start of each activity instance, a view with
 * the picture library's toolbar id becomes the action bar, with its title hidden. A view with the
 * id ivBack is then made to act as the back button. Whether this setup has run is a boolean extra
 * on the activity's own intent: onActivityCreated clears it and onActivityStarted sets it. On
 * every start, initLanguage reads the saved language and country through SharedPrefUtils and
 * applies a matching locale to MyApplication.app through LocaleUtils.
 */
package io.orange.exchange.app

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import io.orange.exchange.mvp.ui.mine.CerifycationActivity
import io.orange.exchange.utils.LocaleUtils
import io.orange.exchange.utils.SharedPrefUtils
import timber.log.Timber
import java.util.Locale

/**
 * Keeps no fields, so one instance can serve every activity; any per-activity state lives in that
 * activity's intent.
 */
class ActivityLifecycleCallbacksImpl : Application.ActivityLifecycleCallbacks {


    override fun onActivityStopped(activity: Activity) {
        Timber.d("$activity = onActivityStopped")
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

        Timber.d("$activity - onActivityCreated")
        // Each new instance, including one recreated with the same intent, sets up its own toolbar.
        activity.intent.removeExtra("isInitToolbar")


    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d("$activity - onActivityStarted")
        // The extra is a one-shot flag carried on the activity's own intent, so the toolbar and
        // back-button setup runs only on the first start of each instance, not on each return from
        // the background.
        if (!activity.intent.getBooleanExtra("isInitToolbar", false)) {
            activity.intent.putExtra("isInitToolbar", true)
            // The toolbar id comes from the picture library's R class; if the layout has no view
            // with that id, no action bar is installed.
            if (activity.findViewById<Toolbar>(com.luck.picture.lib.R.id.toolbar) != null) {
                if (activity is AppCompatActivity) {
                    activity.setSupportActionBar(activity.findViewById(com.luck.picture.lib.R.id.toolbar))
                    // The support action bar shows no title.
                    activity.supportActionBar?.setDisplayShowTitleEnabled(false)
                } else {
                    // setActionBar on the platform Activity needs API 21, so below that a plain
                    // Activity gets no action bar from here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val toolbar = activity.findViewById<View>(com.luck.picture.lib.R.id.toolbar) as android.widget.Toolbar
                        activity.setActionBar(toolbar)
                        activity.actionBar!!.setDisplayShowTitleEnabled(false)
                    }
                }
            }

            try {
                // CerifycationActivity is left out, so this code never attaches a back listener to
                // its ivBack.
                if (activity !is CerifycationActivity) {
                    // The safe call skips layouts that have no ivBack view.
                    activity.findViewById<ImageView>(io.orange.exchange.R.id.ivBack)?.setOnClickListener(BackClickListener(activity))
                }

            } catch (e1: java.lang.Exception) {

            }
        }
        // This call sits outside the one-shot check, so the locale is applied again on every
        // start, including each return from the background; a language newly saved in prefs takes
        // effect at the next activity start.
        initLanguage()
    }

    /**
     * Maps a saved or system locale onto one of three app locales: Simplified Chinese, Traditional
     * Chinese or English.
     */
    private fun initLanguage() {
        val spLanguage: String = SharedPrefUtils.getString("locale_language")
        val spCountry = SharedPrefUtils.getString("locale_country")


        // A non-empty saved language counts as a user choice, but only the saved country picks the
        // locale. For example, "zh"/"TW" gives Traditional Chinese, "en"/"CN" gives Simplified
        // Chinese and "fr"/"FR" gives English.
        if (spLanguage.isNotEmpty()) {
            val locale = Locale(spLanguage, spCountry)
            if (spCountry == "CN") {
                // 切换语言
                LocaleUtils.setLocale(MyApplication.app, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.SIMPLIFIED_CHINESE, false)
            } else if (spCountry == "TW") {
                LocaleUtils.setLocale(MyApplication.app, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.TRADITIONAL_CHINESE, false)
            } else if (spCountry == "HK") {
                LocaleUtils.setLocale(MyApplication.app, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.TRADITIONAL_CHINESE, false)
            } else {
                LocaleUtils.setLocale(MyApplication.app, Locale.ENGLISH, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.ENGLISH, false)
            }
        } else {
            //本地没有设置过local,则取系统Locale
            var localLanguage: Locale = Resources.getSystem().configuration.locale
            var spCountryNew = localLanguage.country
            var spSysLanguage = localLanguage.language
            // With no saved language, the system locale decides. zh-CN gives Simplified Chinese,
            // any TW or HK country gives Traditional Chinese, and everything else, such as zh-SG
            // or de-DE, falls to English.
            if (spCountryNew == "CN" && spSysLanguage == "zh") {
                LocaleUtils.setLocale(MyApplication.app, Locale.SIMPLIFIED_CHINESE, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.SIMPLIFIED_CHINESE, false)
            } else if (spCountryNew == "TW" || spCountryNew == "HK") {
                LocaleUtils.setLocale(MyApplication.app, Locale.TRADITIONAL_CHINESE, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.TRADITIONAL_CHINESE, false)
            } else if (spSysLanguage.startsWith("en", true)) {
                LocaleUtils.setLocale(MyApplication.app, Locale.ENGLISH, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.ENGLISH, false)
            } else {
                LocaleUtils.setLocale(MyApplication.app, Locale.ENGLISH, false)
                LocaleUtils.setLocale(MyApplication.app, Locale.ENGLISH, false)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Timber.d("$activity - onActivityResumed")
    }

    override fun onActivityPaused(activity: Activity) {
        Timber.d("$activity - onActivityPaused")
    }


    override fun onActivityDestroyed(activity: Activity) {
        Timber.d("$activity - onActivityDestroyed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, p1: Bundle) {
        Timber.d("$activity = onActivitySaveInstanceState")
    }

    /**
     * Holds the activity it was attached for; each click calls that activity's onBackPressed.
     */
    private class BackClickListener(private val activity: Activity) : View.OnClickListener {
        override fun onClick(it: View) {
            activity.onBackPressed()
        }
    }
}
