/*
 * Logs the user out by clearing the stored login and user data, posting a LoginOut event on the
 * event bus, and resetting the "ismnpan" preference flag.
 */
package io.orange.exchange.app

import android.content.Context
import com.jess.arms.integration.EventBusManager
import io.orange.exchange.mvp.entity.LoginOut
import io.orange.exchange.utils.SharedPrefUtils
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

object LogoutHelper {
    fun logout(context: Context) {
        UserManager.getInstance().clearLogin()
        UserManager.getInstance().clearUser()
        EventBusManager.getInstance().post(LoginOut(""))
        SharedPrefUtils.putBoolean2("ismnpan", false)
    }

    /**
     * Uses !! on the preferences instance, so reading token throws a NullPointerException if
     * getInstance returns null.
     */
    val token: String
        get() =  UserSharedPreferences.getInstance()!!.loginInfo

}
