/*
 * Read-only withdrawal values; email is typed Any, so any value type is accepted.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

@Keep
data class WithdrawVo(
    val email: Any,
    val mobile: String,
    val poundage: Double,
    val precision: Int,
    val theMin: Double,
    val usedAssets: String
)
