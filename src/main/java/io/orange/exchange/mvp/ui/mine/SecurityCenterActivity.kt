/*
 * Shows the account's security settings as clickable rows and labels their current state. Each row
 * click, throttled so repeated taps within 500 ms are ignored, opens its own settings screen. The
 * email row instead shows a toast when the user already has an email. onResume reloads the cached
 * user info and repaints the status labels, so changes made on the opened screens show up when the
 * user comes back.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import kotlinx.android.synthetic.main.activity_scurity_center.*
import java.util.concurrent.TimeUnit

class SecurityCenterActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Cached copy of the user info, refreshed on every onResume; the email row and the status
     * labels read only this copy.
     */
    private var mUserInfo: UserInfo? = null
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_scurity_center
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        toolbar_title.text = getString(R.string.security_center)

        // throttleFirst lets the first click through and drops the rest for 500 ms, so a double
        // tap opens the password screen once.
        llLogin.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            ModifyPwdActivity.start(this)
        }

        llGesture.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            GestureLockActivity.start(this)
        }

        llTrans.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            TransPwdActivity.start(this)
        }

        llPhone.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            BindPhoneActivity.start(this)
        }

        llEmail.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            if (mUserInfo?.email != null && mUserInfo?.email?.isNotEmpty()!!) {
                ToastUtils.showShort(getString(R.string.email_cannot_modify))
            } else {
                BindEmailActivity.start(this)
            }
        }

        llGoogle.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
            GoogleVertifyActivity.start(this)
        }


    }

    companion object {
        fun  launch(activity: FragmentActivity?) {
            val intent = Intent(activity, SecurityCenterActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than once in initData makes the labels reflect changes saved on
        // the screens opened from this one.
        mUserInfo = UserManager.instance.getUserInfo()
        updateStatusViews()
    }

    private  fun  updateStatusViews(){
        // The gesture label depends only on the stored lock password, so it is updated even when
        // no user info is cached.
        if (UserSharedPreferences.instance.getLockPwd().isNullOrEmpty()){
            tvBindGesture.text=getString(R.string.had_not_open)
            tvBindGesture.setTextColor(ContextCompat.getColor(this,R.color.fall))
        }else{
            tvBindGesture.text=getString(R.string.had_open)
            tvBindGesture.setTextColor(ContextCompat.getColor(this,R.color.rise))
        }

        // When no user info is cached, the method returns here, which leaves the remaining labels
        // unchanged.
        if ((mUserInfo?:return).transPassState!!){
            tvBindTrans.text=getString(R.string.had_setting)
            tvBindTrans.setTextColor(ContextCompat.getColor(this,R.color.rise))
        }else{
            tvBindTrans.text=getString(R.string.not_setting)
            tvBindTrans.setTextColor(ContextCompat.getColor(this,R.color.fall))
        }

        if (mUserInfo?.mobile ==  null || mUserInfo?.mobile?.isEmpty()!!){
            tvBindPhone.text=""
        }else{
            // replaceRange masks the characters at indices 3 to 6, so "13812345678" becomes
            // "138****5678".
            tvBindPhone.text=mUserInfo?.mobile?.replaceRange(3,7,"****")?.toString()
        }

        // A null emailAuth throws here, since only the whole user info was checked for null
        // above; a null googleSecretAuth counts as not bound.
        if (mUserInfo?.emailAuth!!){
            tvBindEmail.text=getString(R.string.had_bind)
            tvBindEmail.setTextColor(ContextCompat.getColor(this,R.color.rise))
        }else{
            tvBindEmail.text=getString(R.string.had_not_bind)
            tvBindEmail.setTextColor(ContextCompat.getColor(this,R.color.fall))
        }

        if (mUserInfo?.googleSecretAuth == true){
            tvBindGoogle.text=getString(R.string.had_bind)
            tvBindGoogle.setTextColor(ContextCompat.getColor(this,R.color.rise))
        }else{
            tvBindGoogle.text=getString(R.string.had_not_bind)
            tvBindGoogle.setTextColor(ContextCompat.getColor(this,R.color.fall))
        }
    }
}
