/*
 * Watches keys before the input method consumes them, since the back press that closes the
 * keyboard does not reach onKeyDown.
 */
package io.orange.exchange.customview

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * An edit text that gives up its focus when the back key hides the keyboard, so the focus
 * listeners of the trading forms (which attach and detach their text watchers) see the edit end.
 */
class FocusEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Acting on ACTION_UP clears focus once per press; super still runs, so normal back
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && hasFocus()) {
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
