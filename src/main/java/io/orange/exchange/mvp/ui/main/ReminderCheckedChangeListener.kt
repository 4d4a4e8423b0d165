/*
 * Stores the check box state with saveContractOrderRemind for the account from AccountHolder and
 * mirrors it onto tvSure. tvSure is enabled only while the box is checked, and a null tvSure skips
 * that step.
 */
package io.orange.exchange.mvp.ui.main

import android.widget.CompoundButton
import android.widget.TextView

import io.orange.exchange.utils.UserManager as AccountHolder
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

class ReminderCheckedChangeListener(private val tvSure: TextView?) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val account = AccountHolder.getInstance().account
        UserSharedPreferences.getInstance().saveContractOrderRemind(account, isChecked)
        tvSure?.isEnabled = isChecked
    }
}
