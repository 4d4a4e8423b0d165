/*
 * Persists a check box state: each change reads the account from AccountHolder and stores
 * isChecked for it with saveRemindFlag, ignoring the button itself.
 */
package io.orange.exchange.mvp.ui.main

import android.widget.CompoundButton

import io.orange.exchange.utils.UserManager as AccountHolder
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

object AutoCheckChangeListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val account = AccountHolder.getInstance().account
        UserSharedPreferences.getInstance().saveRemindFlag(account, isChecked)
    }
}
