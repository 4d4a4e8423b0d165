/*
 * Singleton implementing DialogUtils.OnTextChangedListener with an onValueChanged that returns
 * immediately for every string.
 */
package io.orange.exchange.mvp.ui.main

import io.orange.exchange.utils.DialogUtils

/**
 * 不做任何處理的字串回調。
 */
object UnusedTextCallback : DialogUtils.OnTextChangedListener {

    override fun onValueChanged(text: String) {
        // No-op.
    }
}
