package io.orange.exchange.app

/**
 * Error reported by the follow-trading service; ResponseErrorHandler shows its message.
 */
class ApiFollowException(message: String?, val code: String = "") : RuntimeException(message)
