/*
 * Shows a switch that is on when a non-empty gesture-lock password is stored in shared
 * preferences. Toggling the switch opens SetLockActivity in mode 0 when no password is stored and
 * in mode 1 when one is. onResume and onActivityResult (request code 0) re-sync the switch, and
 * onActivityResult also fetches the user info from the server and saves it through UserManager.
 * Each programmatic isChecked change is made with the listener detached and reattached afterwards,
 * so syncing never opens SetLockActivity. requestSetGesture posts a gesture setting to the server
 * and records the result in the cached user.
 */
package io.orange.exchange.mvp.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import androidx.fragment.app.FragmentActivity
import com.jakewharton.rxbinding3.view.clicks
import com.jess.arms.di.component.AppComponent
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.R
import io.orange.exchange.app.BoxExActivity
import io.orange.exchange.app.ResponseDataFunction
import io.orange.exchange.mvp.entity.EmptyData
import io.orange.exchange.mvp.entity.response.UserInfo
import io.orange.exchange.mvp.model.api.MineApi
import io.orange.exchange.utils.RxUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_gresture_pwd.*
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class GestureLockActivity : BoxExActivity<IPresenter>(), IView {

    /**
     * Loaded in initData and re-saved by requestSetGesture after a successful server update.
     */
    private lateinit var mUserInfo: UserInfo

    /**
     * Set from preferences in onResume; null or empty means no gesture is stored and the switch
     * shows off.
     */
    private var gesturePwd: String? = ""
    private var decryptPassword: String? = ""
    private lateinit var appComponent: AppComponent
    private lateinit var requestApi: MineApi
    /**
     * The component is kept because the subscribers below need its rxErrorHandler.
     */
    override fun setupActivityComponent(appComponent: AppComponent) {
        this.appComponent = appComponent
        requestApi = appComponent.repositoryManager().obtainRetrofitService(MineApi::class.java)
    }

    override fun isForbidSystemBarSet(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_gresture_pwd
    }

    override fun initData(savedInstanceState: Bundle?) {
        setStatusBar()
        // The !! throws NullPointerException if UserManager holds no user info.
        mUserInfo = UserManager.instance.getUserInfo()!!
        initWidget()
    }

    override fun onResume() {
        super.onResume()
        // Detaching first keeps the programmatic isChecked change below from firing the listener
        // and opening SetLockActivity.
        switchButton.setOnCheckedChangeListener(null)
        gesturePwd = UserSharedPreferences.instance.getLockPwd()
        decryptPassword = UserSharedPreferences.instance.getLockPwd()
        // For example, a stored value of "" or null leaves the switch unchecked.
        switchButton.isChecked = !(gesturePwd == null || gesturePwd!!.isEmpty())
        switchButton.setOnCheckedChangeListener(listener)
    }

    @SuppressLint("CheckResult")
    private fun initWidget() {
        toolbar_title.text = getString(R.string.gesture_pwd)
        // Initial listener; onResume replaces it with listener, which makes the same choice.
        switchButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Reads the preference at click time, so the mode reflects the current stored
                // password rather than the field.
                val gesturePwd: String? = UserSharedPreferences.instance.getLockPwd()
                if (gesturePwd == null || gesturePwd.isEmpty()) {
                    SetLockActivity.start(this@GestureLockActivity, 0)
                } else {
                    SetLockActivity.start(this@GestureLockActivity, 1)
                }
            }
        })
        // throttleFirst drops any click within 500 ms of the last accepted one.
        rlModifyGesture.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(object :
            Consumer<Unit> {
            override fun accept(it: Unit) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 0 are handled.
        if (requestCode == 0) {
            // 先关闭监听开关
            switchButton.setOnCheckedChangeListener(null)
            val gesturePwd: String? = UserSharedPreferences.instance.getLockPwd()
            switchButton.isChecked = !(gesturePwd == null || gesturePwd.isEmpty())
            switchButton.setOnCheckedChangeListener(listener)
            // Setting a gesture clears the cached user info, which this screen needs when opened
            // again: fetch it back from the server.
            requestApi.getUserInfo().compose(RxUtils.applyTransformer(this)).map(ResponseDataFunction<UserInfo>())
                .subscribe(object : ErrorHandleSubscriber<UserInfo>(appComponent.rxErrorHandler()) {
                    // On success the fetched user replaces the cached one; errors go to the app's
                    // rx error handler.
                    override fun onNext(t: UserInfo) = UserManager.instance.saveUserInfo(t)
                })
            if (switchButton.isChecked) {

            } else {

            }
        }
    }

    companion object {
        const val TYPE_CLOSE = 0
        const val TYPE_OPEN = 1
        const val TYPE_MODIFY = 2

        /**
         * Launches this screen; nothing starts if activity is null.
         */
        fun start(activity: FragmentActivity?) {
            val intent = Intent(activity, GestureLockActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Listener reattached after every sync: mode 0 sets a new gesture when none is stored, and
     * mode 1 is used when one exists.
     */
    private val listener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            val gesturePwd :String? = UserSharedPreferences.instance.getLockPwd()
            if (gesturePwd == null || gesturePwd.isEmpty()) {
                SetLockActivity.start(this@GestureLockActivity, 0)
            } else {
                SetLockActivity.start(this@GestureLockActivity, 1)
            }
        }
    }

    /**
     * Sends type and the optional password as request bodies; a null password is passed as null.
     * On success, gestureEnable becomes true only for type 1: for example, type 0 or 2 saves
     * false.
     */
    private fun requestSetGesture(type: Int, password: String?) {
        requestApi.setGesture(type.toString().toRequestBody(),
            if (password != null) password.toRequestBody() else null)
            .compose(RxUtils.applyTransformer(this))
            .map(ResponseDataFunction<EmptyData>())
            .subscribe(object :
                ErrorHandleSubscriber<EmptyData>(appComponent.rxErrorHandler()) {
                override fun onNext(t: EmptyData) {
                    mUserInfo.gestureEnable = type == 1
                    UserManager.instance.saveUserInfo(mUserInfo)
                }
            })
    }
}
