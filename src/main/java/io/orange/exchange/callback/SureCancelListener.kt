package io.orange.exchange.callback

/**
 * The storage-type popups take this listener; their callers hand them a DialogListener, the same
 * confirm/cancel/dismiss contract, so this is that interface under the name the popups use.
 */
typealias SureCancelListener = DialogListener
