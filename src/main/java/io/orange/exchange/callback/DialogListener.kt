/*
 * Callback with separate hooks for a dialog's confirm, dismiss and cancel outcomes.
 */
package io.orange.exchange.callback

interface DialogListener {

    fun onConfirm()

    fun onDismiss()

    fun onCancel()
}
