package io.orange.exchange.mvp.entity

/**
 * Event posted on the event bus; it carries no data.
 */
class RefreshOrderDetail
