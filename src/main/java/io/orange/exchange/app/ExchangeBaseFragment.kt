/*
 * A base fragment for MVP views. The presenter can show and hide one lazily created LoadingDialog,
 * and messages go out as short toasts. routeToLogin opens either the lock-screen login or the full
 * login, depending on the credentials stored in the user preferences.
 */
package io.orange.exchange.app

import com.blankj.utilcode.util.ToastUtils
import com.jess.arms.base.BaseFragment
import com.jess.arms.mvp.IPresenter
import com.jess.arms.mvp.IView
import io.orange.exchange.mvp.ui.mine.LockLoginActivity
import io.orange.exchange.mvp.ui.mine.LoginActivity
import io.orange.exchange.utils.MessageTranslator
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

abstract class ExchangeBaseFragment<P : IPresenter?> : BaseFragment<P>(), IView {
    private var loadingDialog: LoadingDialog? = null

    override fun showLoading() {
        // The dialog is built on the first showLoading and reused afterwards; the isShowing check
        // keeps repeated calls from showing it twice.
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog(requireContext())
        }
        if (!loadingDialog!!.isShowing) {

            loadingDialog!!.show()
        }

    }

    /**
     * Does nothing if showLoading was never called.
     */
    override fun hideLoading() {
        loadingDialog?.dismiss()
    }

    override fun showMessage(message: String) {
        if (message.isEmpty()) return
        var curSpLanguage: String? = SharedPrefUtils.getString("locale_language")
        // Messages go through MessageTranslator only when a non-empty language other than "zh" is
        // saved; with no saved language, the message is shown as it is.
        if (!curSpLanguage.isNullOrEmpty() && curSpLanguage != "zh") {
            ToastUtils.showShort(MessageTranslator.translate(message))
        } else {
            ToastUtils.showShort(message)
        }
    }

    fun routeToLogin() {

        val loginAccount: String? =
            UserSharedPreferences!!.getInstance().loginAccount
        val loginPwd: String? =
            UserSharedPreferences!!.getInstance().loginPwd
        val lockPwd: String? =
            UserSharedPreferences!!.getInstance().lockPwd
        // LockLoginActivity opens only when the account, password and lock password are all
        // non-empty; otherwise LoginActivity starts with false.
        if (loginAccount!!.isNotEmpty() && loginPwd!!.isNotEmpty() && lockPwd != null && lockPwd?.length != 0) {
            LockLoginActivity.Companion.start(
                activity
            )
            return
        } else {
            LoginActivity.Companion.start(
                activity,
                false
            )
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
