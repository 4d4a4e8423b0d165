/*
 * Thirteen strings for an advert, among them price, floatRate, quantity and the amount limits;
 * payPassword is the only nullable one.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class PublishAdVo(
    var comment: String,
    var maxAmount: String,
    var minAmount: String,
    var needAccountStatement: String,
    var legalCurrency: String,
    var payPassword: String?,
    var paymentType: String,
    var price: String,
    var quantity: String,
    var symbol: String,
    var type: String,
    var priceType: String,
    var floatRate: String
)
