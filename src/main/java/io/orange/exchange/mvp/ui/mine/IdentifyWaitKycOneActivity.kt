/*
 * Shows a fixed waiting screen. initView supplies the layout; initData then fills the toolbar
 * title and reason text from string resources and makes the confirm button close the activity. No
 * presenter logic or injected dependencies take part.
 */
package io.orange.exchange.mvp.ui.mine

import android.os.Bundle

import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView

import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity

import kotlinx.android.synthetic.main.activity_kyc_wait.*

/**
 * 待审核页面
 */
class IdentifyWaitKycOneActivity : BoxExActivity<IPresenter>(), IView {

    // Left empty, so the AppComponent is not used for injection.
    override fun setupActivityComponent(appComponent: AppComponent) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        toolbar_title.text = getString(R.string.kyc1basic)
        tv_reason.text = getString(R.string.about_3to5days)
        // Pressing the button closes only this screen with finish.
        btnSure.setOnClickListener {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_kyc_wait
    }

}

/** The video upload opens this waiting screen as IdentifyWaitActivity. */
typealias IdentifyWaitActivity = IdentifyWaitKycOneActivity
