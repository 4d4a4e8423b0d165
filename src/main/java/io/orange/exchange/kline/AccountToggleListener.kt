/*
 * Saves the checked state of any compound button it is attached to as the remind flag for the
 * current account, through the shared preferences singleton.
 */
package io.orange.exchange.kline

import android.widget.CompoundButton
import io.orange.exchange.utils.UserManager
import io.orange.exchange.utils.SharedPreferenceInstance as UserSharedPreferences

object AccountToggleListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        UserSharedPreferences.getInstance().saveRemindFlag(
            UserManager.getInstance().getAccount(),
            isChecked
        )
    }
}
