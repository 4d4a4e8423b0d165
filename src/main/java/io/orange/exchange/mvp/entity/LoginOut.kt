package io.orange.exchange.mvp.entity

/**
 * Event posted on the event bus with a message text.
 */
class LoginOut(val message: String)
