/*
 * Screen that lets the user pick one of three account rows and reports the choice. launch passes
 * an accountType string extra; initData reads it together with the cached UserInfo, shows one of
 * iv_cn, iv_tw or iv_eng, and decides which rows rl_cn, rl_tw and rl_eng are visible. It then
 * subscribes to clicks on those rows. A tap posts SelectAccountType with 0, 1 or 2 on the default
 * EventBus and finishes the activity, so the choice reaches any subscriber to that event.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.entity.SelectAccountType
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.utils.UserManager
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_account_info.*
import org.simple.eventbus.EventBus

class AccountInfoActivity : BoxExActivity<IPresenter>(), IView {

    companion object {
        /**
         * With a null activity the intent is built but never started.
         */
        fun launch(activity: FragmentActivity?, accountType: String) {
            val intent = Intent(activity, AccountInfoActivity::class.java)
            intent.putExtra("accountType", accountType)
            activity?.startActivity(intent)
        }
    }

    override fun setupActivityComponent(appComponent: AppComponent) {
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        val mUserInfo: UserInfo? = UserManager.instance.getUserInfo()
        val accountType = intent.getStringExtra("accountType")

        toolbar_title.text = getString(R.string.menu_account_mode)

        // Codes 3 and 4 reuse the cn and tw indicators of 0 and 1; any other value, including a
        // missing extra (null), shows no indicator.
        if ("0" == accountType) {
            iv_cn.visibility = View.VISIBLE
        } else if ("1" == accountType) {
            iv_tw.visibility = View.VISIBLE
        } else if ("2" == accountType) {
            iv_eng.visibility = View.VISIBLE
        } else if ("3" == accountType) {
            iv_cn.visibility = View.VISIBLE
        } else if ("4" == accountType) {
            iv_tw.visibility = View.VISIBLE
        }

        // Codes 3 and 4 leave exactly one row visible regardless of role; other codes decide by
        // role, and any row not set here keeps its layout visibility.
        if ("3" == accountType || "4" == accountType) {
            if ("3" == accountType) {
                rl_cn.visibility = View.VISIBLE
                rl_eng.visibility = View.GONE
                rl_tw.visibility = View.GONE
            } else {
                rl_cn.visibility = View.GONE
                rl_tw.visibility = View.VISIBLE
                rl_eng.visibility = View.GONE
            }
        } else {
            // Example: a node user who is not a teacher and lacks analog auth gets rl_tw visible,
            // while rl_cn and rl_eng keep their layout state; a null UserInfo falls to the else
            // branch.
            if (mUserInfo?.isTeacher() == true || mUserInfo?.isNode() == true) {
                if (mUserInfo?.isTeacher() == true) {
                    rl_cn.visibility = View.GONE
                }
                rl_tw.visibility = View.VISIBLE
                if (mUserInfo?.getAnalogAuth() == true) {
                    rl_eng.visibility = View.VISIBLE
                }
            } else {
                rl_eng.visibility = View.VISIBLE
                rl_tw.visibility = View.GONE
            }
        }

        // Rows map to fixed values (cn 0, tw 1, eng 2) whatever accountType was, and throttleFirst
        // ignores further taps for 500 ms, so a quick double tap posts one event.
        rl_cn.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    EventBus.getDefault().post(SelectAccountType(0))
                    finish()
                }
        rl_tw.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    EventBus.getDefault().post(SelectAccountType(1))
                    finish()
                }
        rl_eng.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    EventBus.getDefault().post(SelectAccountType(2))
                    finish()
                }
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_account_info
    }

}
