/*
 * A text-changed listener that ignores every text it receives.
 */
package io.orange.exchange.kline

import io.orange.exchange.utils.DialogUtils

object EmptyStringCallbackC : DialogUtils.OnTextChangedListener {
    override fun onTextChanged(it: String) {}
}
