/*
 * Carries one order's details as immutable values: amounts and prices are Double, times are Long,
 * and status, type and isSelf stay plain strings.
 */
package io.boxex.exchange.mvp.entity.response

/**
 * Being a data class, its equals, hashCode, toString and copy cover every constructor property.
 */
data class OtcQuickOrderDetail(
        val acceptPageUrl: String,
        val acceptanceName: String,
        val afterDiscountFreeAmount: Double,
        val createTime: Long,
        val customerId: Int,
        val id: Int,
        val legalCurrency: String,
        val orderNo: String,
        val orderNum: String,
        val paymentMethodCode: String,
        val quantity: Double,
        val showFreeAmount: Double,
        val status: String,
        val symbol: String,
        val totalPrice: Double,
        val type: String,
        val unitPrice: Double,
        val updateTime: Long,
        val orderTimeOut: Long,
        val orderPayLink: String,
        val isSelf: String
)
