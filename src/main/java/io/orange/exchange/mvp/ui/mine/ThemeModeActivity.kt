/*
 * Lets the user pick a display theme from three rows: llnight, llday and llfollowsys. On open, the
 * stored isNightVersion flag decides which check indicator is shown and which colour the status
 * bar takes. A click on a row applies a skin through SkinCompatManager and writes the flag. It
 * then posts an IsNightVersion event and leaves only that row's indicator visible.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.entity.IsNightVersion
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_theme_mode.*
import org.simple.eventbus.EventBus
import skin.support.SkinCompatManager

class ThemeModeActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        /**
         * Builds the explicit intent even when activity is null. The safe call then skips
         * startActivity.
         */
        fun start(activity: FragmentActivity?) {
            val intent  = Intent(activity, ThemeModeActivity::class.java)
            activity?.startActivity(intent)
        }
    }
    override fun setupActivityComponent(appComponent: AppComponent) {

    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        toolbar_title.text = getString(R.string.topic_mode)
        // Clears all indicators first. If the flag is true, tv_day is shown; otherwise tv_night is
        // shown. tv_followsys is never shown on open, since only the flag is read.
        setSelectGone()
        if (UserSharedPreferences.getInstance().isNightVersion) {
            tv_day.visibility = View.VISIBLE
        } else {
            tv_night.visibility = View.VISIBLE
        }
        // Picks the night or day variant of the colour from the same stored flag. The alpha
        // argument is 0.
        if (UserSharedPreferences.getInstance().isNightVersion) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black4_night), 0)
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.home_black4), 0)
        }
        // throttleFirst passes the first click and drops any others within 500 ms. For example,
        // taps at 0, 200 and 600 ms act at 0 and 600.
        llnight.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Restores the default skin, stores false and shows tv_night.
            SkinCompatManager.getInstance().restoreDefaultTheme()
            UserSharedPreferences.getInstance().setNightVersion(false)
            // All three handlers post IsNightVersion(true). The event value therefore does not
            // tell receivers which mode was picked.
            EventBus.getDefault().post(IsNightVersion(true))
            setSelectGone()
            tv_night.visibility = View.VISIBLE
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black1f1), 0)
        }

        llday.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Loads the skin named "night", stores true and shows tv_day.
            SkinCompatManager.getInstance().loadSkin("night", 1)
            UserSharedPreferences.getInstance().setNightVersion(true)
            EventBus.getDefault().post(IsNightVersion(true))
            setSelectGone()
            tv_day.visibility = View.VISIBLE
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0)
        }
        llfollowsys.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            // Follows the current configuration. A dark one restores the default skin and stores
            // false; any other loads "night" and stores true. The status bar is not recoloured
            // here.
            if (isDarkTheme(this)) {
                SkinCompatManager.getInstance().restoreDefaultTheme()
                UserSharedPreferences.getInstance().setNightVersion(false)
            } else {
                SkinCompatManager.getInstance().loadSkin("night", 1)
                UserSharedPreferences.getInstance().setNightVersion(true)
            }
            EventBus.getDefault().post(IsNightVersion(true))
            setSelectGone()
            tv_followsys.visibility = View.VISIBLE
        }
    }

    /**
     * Every handler calls this before showing its own indicator, so at most one stays visible.
     */
    fun setSelectGone() {
        tv_night.visibility = View.GONE
        tv_day.visibility = View.GONE
        tv_followsys.visibility = View.GONE
    }

    override fun initView(savedInstanceState: Bundle?)  = R.layout.activity_theme_mode

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK and compares the result to UI_MODE_NIGHT_YES.
     * UI_MODE_NIGHT_NO or UNDEFINED yields false.
     */
    fun isDarkTheme(context: Context): Boolean {
        return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

}
