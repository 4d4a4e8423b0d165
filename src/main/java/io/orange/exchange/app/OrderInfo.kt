/*
 * Holds one order listing as an immutable data class, so equals, hashCode and copy are generated
 * from the twenty constructor properties. Amounts, prices and rates are Doubles, while status,
 * type, mode and pay values stay plain strings.
 */
package io.orange.exchange.app

data class OrderInfo constructor(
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
     * Replaces the generated text form: output starts with "test(" rather than the class name,
     * then lists all twenty properties in declaration order.
     */
    override fun toString(): String =
        "test(counterId=$counterId, createdAt=$createdAt, maxAmount=$maxAmount, message=$message, " +
            "minAmount=$minAmount, overflow=$overflow, pageNum=$pageNum, pageSize=$pageSize, payType=$payType, " +
            "price=$price, priceMode=$priceMode, specialType=$specialType, status=$status, symbol=$symbol, " +
            "transAmount=$transAmount, transSucCount=$transSucCount, turnoverRate=$turnoverRate, type=$type, " +
            "userId=$userId, userName=$userName)"
}
