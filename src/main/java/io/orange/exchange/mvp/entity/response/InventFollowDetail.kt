/*
 * Holds recommendation earnings as text totals plus a list of IventRewardInfo rows, and that list
 * starts empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Earnings from recommending teachers.
 */
@Keep
class InventFollowDetail {
    val shareRate: String = ""
    val yesterdayPnl: String = ""
    val totalPnl: String = ""
    val list: List<IventRewardInfo> = emptyList()
}
