/*
 * Holds four payment-start values, nested as the initToPayment field of OrderSuc.
 */
package io.boxex.exchange.mvp.entity.response

data class InitToPayment(
    val billCode: String,
    val merchantId: String,
    val merchantSign: String,
    val requestTimestamp: Long
)
