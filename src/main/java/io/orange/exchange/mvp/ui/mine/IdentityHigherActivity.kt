/*
 * Shows the identity details passed in by start (country, name, document type and number). On
 * confirm it opens CameraViewActivity for the video check and closes itself. Nothing is fetched
 * here: every value comes from intent extras, and the name and number shown are the same values
 * forwarded to the camera screen.
 */
package io.orange.exchange.mvp.ui.mine

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity

/**
 * 高级认证: shows the identity already verified and starts the video check (CameraViewActivity).
 */
class IdentityHigherActivity : BoxExActivity<IPresenter>(), IView {
    companion object {
        fun start(
            activity: FragmentActivity?,
            national: String?,
            realName: String?,
            idCardType: String?,
            idCardNo: String?,
            surName: String?
        ) {
            val intent = Intent(activity, IdentityHigherActivity::class.java)
            intent.putExtra("national", national)
            intent.putExtra("realName", realName)
            intent.putExtra("idCardType", idCardType)
            intent.putExtra("idCardNo", idCardNo)
            intent.putExtra("surName", surName)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
    }

    override fun initView(savedInstanceState: Bundle?): Int = R.layout.activity_identity_higher

    override fun initData(savedInstanceState: Bundle?) {
        // The surname comes first, then realName, joined with no space; a missing part counts as
        // empty. For example, surName "A" and realName "B" give "AB", and surName "A" alone gives
        // "A".
        val userName = (intent.getStringExtra("surName") ?: "") + (intent.getStringExtra("realName") ?: "")
        val idCardNo = intent.getStringExtra("idCardNo") ?: ""
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.kycthree_now)
        findViewById<TextView>(R.id.tvCountry).text = intent.getStringExtra("national")
        findViewById<TextView>(R.id.tvName).text = userName
        findViewById<TextView>(R.id.tvIdType).text = intent.getStringExtra("idCardType")
        findViewById<TextView>(R.id.tvIdNum).text = idCardNo
        findViewById<TextView>(R.id.btnSure).setOnClickListener {
            // This local intent hides the activity's own intent inside the listener. The extras
            // use the camera screen's keys, idcardnum and username, not the keys read above.
            val intent = Intent(this, CameraViewActivity::class.java)
            intent.putExtra("idcardnum", idCardNo)
            intent.putExtra("username", userName)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so going back from the camera
            // does not return here.
            finish()
        }
    }
}
