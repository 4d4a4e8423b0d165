/*
 * Each click flips the visible flag, which starts from the constructor's value. It then either
 * marks the eye icon selected and shows the digits as plain numbers, or unselects it and masks
 * them as a numeric password.
 */
package io.orange.exchange.mvp.ui.otc

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView

/**
 * Eye-toggle on the trade-password field.
 */
internal class PasswordVisibilityToggleListener(
    private var visible: Boolean,
    private val toggle: ImageView?,
    private val etTransPwd: EditText?,
) : View.OnClickListener {

    override fun onClick(it: View) {
        visible = !visible
        if (visible) {
            toggle?.isSelected = true
            etTransPwd?.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            toggle?.isSelected = false
            etTransPwd?.inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        // Puts the cursor after the last character once the input type has changed.
        etTransPwd?.let { it.setSelection(it.text.length) }
    }
}
