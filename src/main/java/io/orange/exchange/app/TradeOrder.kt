/*
 * Holds one trade order record with its amount limits, price and price mode, payment type, status
 * and trade statistics.
 */
package io.orange.exchange.app

/**
 * Equals, hashCode and copy come from the data class and cover all twenty constructor properties.
 */
data class TradeOrder(
    val counterId: Int,
    val createdAt: String,
    val maxAmount: Double,
    val message: String,
    val minAmount: Double,
    val overflow: Double,
    val pageNum: Int,
    val pageSize: Int,
    val payType: String,
    val price: Double,
    val priceMode: String,
    val specialType: String,
    val status: String,
    val symbol: String,
    val transAmount: Double,
    val transSucCount: Int,
    val turnoverRate: Double,
    val type: String,
    val userId: String,
    val userName: String
) {
    /**
     * Replaces the generated toString with the same name=value layout, but prefixed "data2" rather
     * than "TradeOrder", so logged orders appear as data2(...).
     */
    override fun toString(): String =
        "data2(counterId=$counterId, createdAt=$createdAt, maxAmount=$maxAmount, message=$message, " +
            "minAmount=$minAmount, overflow=$overflow, pageNum=$pageNum, pageSize=$pageSize, payType=$payType, " +
            "price=$price, priceMode=$priceMode, specialType=$specialType, status=$status, symbol=$symbol, " +
            "transAmount=$transAmount, transSucCount=$transSucCount, turnoverRate=$turnoverRate, type=$type, " +
            "userId=$userId, userName=$userName)"
}
