/*
 * Opens a screen that shows the activity_power_spec layout under an immersive status bar and loads
 * no data. start puts the given Int into the intent under the key "type".
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.flyco.systembar.SystemBarHelper
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity

class PowerRuleActivity : BoxExActivity<IPresenter>(), IView {

    private lateinit var appComponent: AppComponent

    companion object {
        /** 启动页面 */
        fun start(activity: FragmentActivity?, type: Int) {
            val intent = Intent(activity, PowerRuleActivity::class.java)
            intent.putExtra("type", type)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        // Only stored; no service is created because this screen sends no requests.
        this.appComponent = appComponent
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart instead of once in initData, so the immersive status bar is
        // applied again each time the screen becomes visible.
        SystemBarHelper.immersiveStatusBar(this, 0f)
    }

    override fun initView(savedInstanceState: Bundle?): Int =
        R.layout.activity_power_spec

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

    }

}
