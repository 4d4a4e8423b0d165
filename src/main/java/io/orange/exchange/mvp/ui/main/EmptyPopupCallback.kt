/*
 * Implements all three DialogListener callbacks as empty bodies, so confirm, cancel and dismiss
 * events cause no action.
 */
package io.orange.exchange.mvp.ui.main

import io.orange.exchange.callback.DialogListener

/**
 * 彈窗的空回調。
 */
class EmptyPopupCallback : DialogListener {
    override fun onConfirm() {
        // No-op.
    }

    override fun onCancel() {
        // No-op.
    }

    override fun onDismiss() {
        // No-op.
    }
}
