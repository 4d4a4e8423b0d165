/*
 * Shows a fixed screen from R.layout.activity_kyc1, and initData loads nothing, so the layout
 * alone defines the content. onStart reapplies an immersive status bar with 0f each time the
 * activity becomes visible.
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

class Kyc1Activity : BoxExActivity<IPresenter>(), IView {
    private lateinit var appComponent: AppComponent
    companion object {
        /**
         * Opens the screen with a plain Intent and no extras.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, Kyc1Activity::class.java)
            activity?.startActivity(intent)
        }
    }
    override fun setupActivityComponent(appComponent: AppComponent) {
        // Only stores appComponent; nothing else in this class reads it.
        this.appComponent = appComponent
    }

    override fun onStart() {
        super.onStart()
        SystemBarHelper.immersiveStatusBar(this, 0f)
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_kyc1
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {

    }
}
