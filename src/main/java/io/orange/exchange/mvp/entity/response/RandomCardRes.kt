/*
 * isDrawed defaults to false, while the card image and the content stay empty until set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Result of drawing a card.
 */
@Keep
class RandomCardRes {
    val isDrawed: Boolean = false
    val cardImg: String = ""
    val content: String = ""
}
