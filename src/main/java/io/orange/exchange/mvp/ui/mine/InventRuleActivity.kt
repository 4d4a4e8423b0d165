/*
 * Shows a fixed screen whose layout id, R.layout.activity_invent_new, comes from initView.
 * initData loads nothing. onStart applies an immersive status bar each time the activity becomes
 * visible.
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

class InventRuleActivity : BoxExActivity<IPresenter>(), IView {
    private lateinit var appComponent: AppComponent

    companion object {
        /**
         * Opens the screen with a plain Intent and no extras, so the screen takes no input from
         * its caller.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, InventRuleActivity::class.java)
            activity?.startActivity(intent)
        }
    }


    override fun onStart() {
        super.onStart()
        SystemBarHelper.immersiveStatusBar(this, 0f)
    }
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
    }

    /**
     * Returns true here, while KYCOneSucActivity and KYCTwoSucActivity return false. onStart
     * applies its own status-bar setting.
     */
    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_invent_new
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

    }
}
