/*
 * A DialogUtils text-change listener whose onTextChanged ignores every value it is given.
 */
package io.orange.exchange.mvp.ui.otc

import io.orange.exchange.utils.DialogUtils

internal object NoOpStringListenerD : DialogUtils.OnTextChangedListener {
    override fun onTextChanged(value: String) = Unit
}
