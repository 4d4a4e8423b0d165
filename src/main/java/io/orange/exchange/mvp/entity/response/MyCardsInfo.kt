/*
 * Holds an activity's card summary. amount is nullable, and cardDetailVOList starts empty.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * The user's cards of an activity.
 */
@Keep
class MyCardsInfo {
    val type: String = ""
    val amount: String? = null
    val endTime: String = ""
    val cardDetailVOList: List<MycardsVo> = emptyList()
}
