package io.orange.exchange.app

/**
 * Thrown by the response mappers and the http handler when the server answers with an error code;
 * ResponseErrorHandler shows its message.
 */
class ApiException(message: String?, val code: String = "") : RuntimeException(message)
