/*
 * Single shared DialogUtils listener; any text passed to onValueChanged is dropped.
 */
package io.orange.exchange.mvp.ui.main

import io.orange.exchange.utils.DialogUtils

object SilentTextCallback : DialogUtils.OnTextChangedListener {

    override fun onValueChanged(text: String) {
        // No-op.
    }
}
