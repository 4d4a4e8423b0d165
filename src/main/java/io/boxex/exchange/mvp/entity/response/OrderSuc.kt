/*
 * Holds one order's fields as a value type, with an InitToPayment nested inside; being a data
 * class, it gets equality, copy and destructuring from its fields.
 */
package io.boxex.exchange.mvp.entity.response

data class OrderSuc(
    val acceptPageUrl: String,
    val acceptanceName: String,
    val afterDiscountFreeAmount: Double,
    val createTime: Long,
    val customerId: Int,
    val id: Int,
    val initToPayment: InitToPayment,
    val legalCurrency: String,
    val orderNo: String,
    val orderNum: String,
    val orderPayLink: String,
    val orderTimeOut: Long,
    val paymentMethodCode: String,
    val quantity: Double,
    val showFreeAmount: Double,
    val status: String,
    val symbol: String,
    val totalPrice: Double,
    val type: String,
    val unitPrice: Double,
    val updateTime: Any
)
