package io.orange.exchange.mvp.entity

/**
 * Event posted on the event bus with a message text.
 */
class BindPhoneSuccess(val message: String)
