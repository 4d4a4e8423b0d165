package io.orange.exchange.mvp.entity

/**
 * Event posted on the event bus with a message text.
 */
class FollowSuccess(val message: String)
