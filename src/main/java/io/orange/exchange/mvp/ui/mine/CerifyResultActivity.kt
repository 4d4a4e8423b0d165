/*
 * Shows the outcome of a review from the integer passed to start as the "status" extra. A status
 * of 0 shows failure text, a red colour and the failure image. Any other value shows success. The
 * button only closes the screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import kotlinx.android.synthetic.main.activity_cerifycation_result.*

class CerifyResultActivity : BoxExActivity<IPresenter>(), IView {
    private lateinit var appComponent: AppComponent

    companion object {
        fun start(activity: FragmentActivity?, status: Int) {
            val intent = Intent(activity, CerifyResultActivity::class.java)
            // The value is read back in initData under the same "status" key.
            intent.putExtra("status", status)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_cerifycation_result
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        toolbar_title.text = getString(R.string.robot_review)
        // A missing extra reads as -1, which falls into the success branch just like any non-zero
        // value.
        if (intent.getIntExtra("status", -1) == 0) {
            tvStatus.text = getString(R.string.review_fail)
            tvStatus.setTextColor(Color.parseColor("#fff55764"))
            tvSubtitle.text = getString(R.string.vertify_fail_remind)
            ivLabel.setImageResource(R.mipmap.robot_certifycation_fail)
        } else {
            tvStatus.text = getString(R.string.review_success)
            tvStatus.setTextColor(Color.parseColor("#ff30c77e"))
            tvSubtitle.text = getString(R.string.success)
            ivLabel.setImageResource(R.mipmap.robot_certifycation_success)
        }
        btnSure.setOnClickListener {
            finish()
        }
    }
}
