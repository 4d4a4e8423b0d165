/*
 * Describes one card kind with text fields plus cardNum, an Int count that defaults to zero.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A card kind of the user and how many they hold.
 */
@Keep
class MycardsVo {
    val cardId: String = ""
    val cardName: String = ""
    val cardPath: String = ""
    val content: String = ""
    val cardNum: Int = 0
}
