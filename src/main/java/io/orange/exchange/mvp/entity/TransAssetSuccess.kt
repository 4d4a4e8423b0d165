package io.orange.exchange.mvp.entity

/**
 * Event posted on the event bus with a message text.
 */
class TransAssetSuccess(val message: String)
