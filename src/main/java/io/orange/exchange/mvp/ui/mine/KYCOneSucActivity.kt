/*
 * Shows the confirmation screen after the first KYC level. It reuses the activity_kyctwosuc layout
 * and rewrites the title, message and button in initData. setupActivityComponent must run before
 * initData, because requestApi and appComponent are lateinit and reading them earlier throws
 * UninitializedPropertyAccessException. Tapping the button posts a KycHigher event on the default
 * EventBus and closes the screen, so any next step is left to that event's subscribers.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.entity.KycHigher
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.UserManager
import kotlinx.android.synthetic.main.activity_kyctwosuc.*
import org.simple.eventbus.EventBus

class KYCOneSucActivity : BoxExActivity<IPresenter>(), IView {

    private lateinit var requestApi: MineApi
    private lateinit var appComponent: AppComponent
    private var mUserInfo: UserInfo? = null
    companion object {
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, KYCOneSucActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager()
            .obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_kyctwosuc
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        mUserInfo = UserManager.getInstance().getUserInfo()
        toolbar_title.text = getString(R.string.kyc1basic)
        // Hides the shared layout's status view here; KYCTwoSucActivity leaves it as the layout
        // defines it.
        tvStatus.visibility = View.GONE
        tv1.text = getString(R.string.passkycone)
        btnSure.text = getString(R.string.lets_beginkc2)
        btnSure.setOnClickListener {
            // Posts before finish(), so the event goes out even though the screen closes right
            // after.
            EventBus.getDefault().post(KycHigher(""))
            finish()
        }
    }
}
